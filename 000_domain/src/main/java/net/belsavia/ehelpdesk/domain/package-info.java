/**
 * Declares three package-level Hibernate filters, each with one typed parameter. They stay
 * inactive until a session enables one by name.
 */
@FilterDefs({
        @FilterDef(name = "deletedTickets", parameters = @ParamDef(name = "deletedId", type = "int")),
        @FilterDef(name = "ttPendingTickets", parameters = @ParamDef(name = "ttPendingId", type = "int")),
        @FilterDef(name = "deletedObject", parameters = @ParamDef(name = "isActive", type = "boolean"))
})
package net.belsavia.ehelpdesk.domain;

import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.FilterDefs;
import org.hibernate.annotations.ParamDef;

/*
 * Declares one boolean check of whether a custom field has stored values.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.CustomField;

public interface TicketTemplateCustomFieldValueDao {
    public boolean customFieldHasValues(CustomField customField);
}

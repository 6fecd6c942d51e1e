/*
 * Declares the check for whether a custom field has ticket-template values.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.CustomField;

public interface TicketTemplateCustomFieldValueService {
    boolean customFieldHasValues(CustomField customField);
}

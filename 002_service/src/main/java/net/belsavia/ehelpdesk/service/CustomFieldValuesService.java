/*
 * Declares saving CustomFieldValues, fetching them by ticket id and CustomField, and a boolean
 * check of whether a CustomField has any values.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;

public interface CustomFieldValuesService {

    CustomFieldValues getValuesByTicketCustomField(Integer ticketId, CustomField customField);

    void saveCustomFieldValues(CustomFieldValues customFieldValues);

    boolean customFieldHasValues(CustomField customField);

}

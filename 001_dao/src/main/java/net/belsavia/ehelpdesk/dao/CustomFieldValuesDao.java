package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;

public interface CustomFieldValuesDao {
	
	/**
	 * @name getValuesByTicketCustomField()
	 * @param ticketId a Integer variable
	 * @param customField a CustomField variable
	 * @return a Custom ticket value
	 * @see To get the custom ticket value by passing ticket id and customfield
	 */
	public CustomFieldValues getValuesByTicketCustomField(Integer ticketId, CustomField customField);

	public void saveCustomFieldValues(CustomFieldValues customFieldValues);
	
	public boolean customFieldHasValues(CustomField customField);
}

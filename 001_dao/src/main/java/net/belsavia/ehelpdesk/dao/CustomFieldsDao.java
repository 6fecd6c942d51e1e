package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;

public interface CustomFieldsDao {
	
	/**
	 * @name saveCustomField()
	 * @param customField a CustomField Variable
	 * @see To save the customfield in the database.
	 */
	public void saveCustomField(CustomField customField);	
	
	/**
	 * @name getCustomFieldById()
	 * @param customFieldId a Integer Variable
	 * @return a customfield
	 * @see To get customfield based on customfield id.
	 */
	public CustomField getCustomFieldById(Integer customFieldId);		
	
	/**
	 * @name deleteCustomField()
	 * @param customField
	 * @see To delete one customfield.
	 */
	public void deleteCustomField(CustomField customField);
	
	/**
	 * @name getCustomFieldByOldIdAndCatOptId
	 * @param oldId a Integer variable
	 * @param categoryOptionId a Integer variable
	 * @return a customfield.
	 * @see To get the CustomField based on old id and category option id
	 */
	public CustomField getCustomFieldByOldIdAndCatOptId(Integer oldId, Integer categoryOptionId);
	
	/**
	 * @name getAll()
	 * @return a list of customfield
	 * @see To retrive all the customfields from the database.
	 */
	public List<CustomField> getAll();

    List<String> getByUniqueName();

    List<String> getByActiveName();

    int getCountByCategoryOption(CategoryOption categoryOption);

    List<CustomField> getGlobalCustomFields();

    List<CustomField> getByLocation();

    List<CustomField> getWithCustomFieldType();

    int getWithCustomFieldTypeCount();

    List<CustomField> getCustomFields(Location loc, Group group,
            Category category, CategoryOption co);

    List<CustomField> getCustomFieldsByGroup(Group group);
    
    List<String> getAllDistinctCustomFieldNames();
}

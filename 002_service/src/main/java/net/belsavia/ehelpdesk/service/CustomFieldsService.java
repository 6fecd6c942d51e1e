/*
 * Declares the contract for CustomField definitions: saving, deleting, and lookup by id or
 * category option id. Fields can be listed in scope by Location, Group, Category and
 * CategoryOption, or by Group alone. Other members return field names as String lists, count
 * fields per CategoryOption, and render a Ticket's fields into a String-to-String map.
 * migrateFieldTypes takes and returns nothing.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Ticket;

public interface CustomFieldsService {

    void saveCustomField(CustomField customField);

    List<CustomField> getCustomFieldsByCategoryOptionId(Integer coId);

    CustomField getCustomFieldById(Integer customFieldId);

    void deleteCustomField(CustomField customField);

    Map<String, String> getCustomFieldsInHtml(Ticket ticket);

    /**
     * Looks up a field by a pair of Integer ids: an old id and a category option id.
     */
    CustomField getCustomFieldByOldIdAndCatOptId(Integer oldId, Integer catOptId);

    List<CustomField> getAll();

    List<String> getByUniqueName();

    List<String> getByActiveName();

    int getCountByCategoryOption(CategoryOption categoryOption);

    List<CustomField> getGlobalCustomFields();

    List<CustomField> getByLocation();

    void migrateFieldTypes();

    List<CustomField> getCustomFields(Location location, Group group, Category category, CategoryOption categoryOption);

    List<CustomField> getCustomFieldsByGroup(Group group);

    boolean customFieldHasValues(CustomField customField);

    boolean isCustomFieldNameExisting(String name);

}

/*
 * Declares only reads of CustomFieldType entities: the full list and a lookup by Integer id.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.CustomFieldType;

public interface CustomFieldTypesDao {
    public List<CustomFieldType> getCustomFieldTypes();

    public CustomFieldType getCustomFieldType(Integer customFieldTypeId);
}

/*
 * Declares read-only access to CustomFieldType records: the full list, or one record by Integer
 * id.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.CustomFieldType;

public interface CustomFieldTypesService {

    List<CustomFieldType> getCustomFieldTypes();

    CustomFieldType getCustomFieldType(Integer id);

}

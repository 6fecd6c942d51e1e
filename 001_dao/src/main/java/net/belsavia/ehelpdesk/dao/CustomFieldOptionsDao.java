/*
 * Declares persistence for CustomFieldOption entities, one at a time or as a List, with lookups by
 * custom field id, by option id or by id.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.CustomFieldOption;

public interface CustomFieldOptionsDao {
    public void saveCustomFieldOption(CustomFieldOption customFieldOption);

    public void saveCustomFieldOptions(List<CustomFieldOption> customFieldOptions);

    public List<CustomFieldOption> getCustomFieldOptions(Integer customFieldId);

    /**
     * Looks an option up by option id; getCustomFieldOptionsById below uses a different key, the
     * id.
     */
    public CustomFieldOption getCustomFieldOptionByOptionId(Integer optionId);

    public CustomFieldOption getCustomFieldOptionsById(Integer id);

    public void deleteCustomFieldOptions(List<CustomFieldOption> customFieldOptions);

    public void deleteCustomFieldOption(CustomFieldOption customFieldOption);
}

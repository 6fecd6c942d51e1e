/*
 * Declares creating, saving, looking up and deleting CustomFieldOption objects, either singly or
 * as lists.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.CustomFieldOption;

public interface CustomFieldOptionsService {



    void saveCustomFieldOption(CustomFieldOption customFieldOption);


    void saveCustomFieldOptions(List<CustomFieldOption> customFieldOptionList);


    /**
     * The parameter is an Integer, not a CustomField object, despite its name.
     */
    List<CustomFieldOption> getCustomFieldOptions(Integer customField);

    CustomFieldOption getCustomFieldOptionByOptionId(Integer optionId);

    /**
     * Builds a CustomFieldOption from a name, a value and its CustomField and returns it.
     * saveCustomFieldOption is the separate save call.
     */
    CustomFieldOption createCustomFieldOption(String optionName,
                                              String optionValue, CustomField customField);

    void deleteCustomFieldOptions(List<CustomFieldOption> customFieldOptionList);

    void deleteCustomFieldOption(CustomFieldOption customFieldOption);
}

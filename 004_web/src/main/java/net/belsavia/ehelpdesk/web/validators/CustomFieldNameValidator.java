/*
 * Rejects a custom field whose name the custom-fields service reports as already in use. The error
 * is global, on the whole object, rather than bound to the name field.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.service.CustomFieldsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class CustomFieldNameValidator extends BaseValidator {

    @Autowired
    CustomFieldsService customFieldsService;

    public boolean supports(Class<?> aClass) {
        return false;
    }

    @Override
    public void validate(Object o, Errors errors) {
        // The cast expects a CustomField; any other object throws ClassCastException before the
        // service is consulted.
        CustomField customField = (CustomField) o;

        if(customFieldsService.isCustomFieldNameExisting(customField.getName()))
        {
            errors.reject("customField.validate.existingName");
        }
    }

    public void setCustomFieldsService(CustomFieldsService customFieldsService) {
        this.customFieldsService = customFieldsService;
    }
}

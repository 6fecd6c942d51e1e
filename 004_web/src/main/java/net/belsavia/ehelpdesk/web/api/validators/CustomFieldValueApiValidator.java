/*
 * Validates a CustomFieldValues object from the API by requiring its custom field to be set;
 * supports accepts only that exact class.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.CustomFieldValues;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class CustomFieldValueApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(CustomFieldValues.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // rejectIfEmpty rejects only a null or empty value; whitespace is not treated as empty
        // here.
        ValidationUtils.rejectIfEmpty(errors, "customField", "global.fieldRequired", "This field cannot be empty");
    }
}

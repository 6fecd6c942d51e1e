/*
 * Checks a CustomFieldOption from the API by requiring a display value that is not null, empty or
 * only whitespace. The error uses the shared field-required code, and supports accepts only that
 * exact class.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.CustomFieldOption;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class CustomFieldOptionApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(CustomFieldOption.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "displayValue", "global.fieldRequired", "This field cannot be empty");
    }
}

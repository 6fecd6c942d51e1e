/*
 * Validates a CustomField from the API. Name and field type must not be blank, and a non-blank
 * type must be one of a fixed list of nine type names.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import java.util.Arrays;
import java.util.List;

import net.belsavia.ehelpdesk.domain.CustomField;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class CustomFieldApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(CustomField.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        CustomField customField = (CustomField) target;
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name", "global.fieldRequired", "This field cannot be empty");
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "fieldType", "global.fieldRequired", "This field cannot be empty");
        // The list check is skipped for a blank type, which the line above already rejected, so a
        // blank type yields one error rather than two. Matching is exact and case-sensitive:
        // "text" passes, but "Text" or "text " fails.
        if (StringUtils.isNotBlank(customField.getFieldType())) {
            List<String> validTypes = Arrays.asList("checkbox","date","datetime","number","radio","select","text","textarea","time");
            if (!validTypes.contains(customField.getFieldType())) {
                errors.rejectValue("fieldType", "customField.fieldType.invalid", "Invalid fieldType");
            }
        }
    }
}

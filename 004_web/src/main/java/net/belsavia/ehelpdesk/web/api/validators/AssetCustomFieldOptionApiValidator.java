/*
 * Checks an AssetCustomFieldOption coming from the API. supports compares classes with equals, so
 * only that exact class is accepted and subclasses are refused.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldOption;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class AssetCustomFieldOptionApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(AssetCustomFieldOption.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // A null, empty or whitespace-only value records one error on the value field, with a
        // default message for when the code has no translation.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "value", "assetCustomFieldOption.value.required", "Value is required");
    }
}

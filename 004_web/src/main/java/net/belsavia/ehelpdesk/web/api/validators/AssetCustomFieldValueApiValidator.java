/*
 * Validates a single AssetCustomFieldValue from the API. It requires a custom field, then uses
 * that custom field's type to choose which stored field must hold data. The type check runs only
 * when a custom field is present, so a missing field yields just the one customField error.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class AssetCustomFieldValueApiValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(AssetCustomFieldValue.class);
    }

    @Override
    public void validate(Object obj, Errors errors) {
        AssetCustomFieldValue customFieldValue = (AssetCustomFieldValue) obj;

        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "customField", "asset.customFieldValue.customField.required", "AssetCustomField required");

        AssetCustomField customField = customFieldValue.getCustomField();
        if (customField != null) {
            String cfType = customField.getCustomFieldType();
            // textarea values are stored in fieldValueText, all other types in fieldValue
            if (StringUtils.equals(cfType, "textarea")) {
                ValidationUtils.rejectIfEmptyOrWhitespace(errors, "fieldValueText", "asset.customFieldValue.fieldValueText.required", "fieldValueText is required for textarea");
            } else {
                ValidationUtils.rejectIfEmptyOrWhitespace(errors, "fieldValue", "asset.customFieldValue.fieldValue.required", "fieldValue is required");
            }
        }
    }
}

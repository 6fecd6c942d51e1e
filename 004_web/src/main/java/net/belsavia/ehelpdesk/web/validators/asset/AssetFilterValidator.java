/*
 * Rejects an asset filter whose name is null, empty or only whitespace, binding a required-field
 * error to its name property; the filter's other fields are left unchecked.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import net.belsavia.ehelpdesk.domain.asset.AssetFilter;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class AssetFilterValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return AssetFilter.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        AssetFilter assetFilter = (AssetFilter) o;
        if (StringUtils.isBlank(assetFilter.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

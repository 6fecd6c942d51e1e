/*
 * Rejects a software licence whose product name is null, empty or whitespace only, attaching a
 * required-field error to productName; no other licence field is validated.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class SoftwareLicenseValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return SoftwareLicense.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        SoftwareLicense softwareLicense = (SoftwareLicense) o;
        if (StringUtils.isBlank(softwareLicense.getProductName())) {
            errors.rejectValue("productName", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

/*
 * Rejects a phone entry whose number is null, empty or whitespace only, reporting a required-field
 * error on the number property; no format check is made.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.Phone;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class PhoneValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return Phone.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        Phone phone = (Phone) o;
        if (StringUtils.isBlank(phone.getNumber())) {
            errors.rejectValue("number", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

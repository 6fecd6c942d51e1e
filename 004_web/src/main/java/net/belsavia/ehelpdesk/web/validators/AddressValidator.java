/*
 * Requires the first address line: an Address whose line1 is null, empty or whitespace gets
 * global.fieldRequired on that field.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.Address;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class AddressValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        // isAssignableFrom accepts Address subclasses too.
        return Address.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        // The cast assumes supports was checked first; other types throw ClassCastException.
        Address address = (Address) o;
        if (StringUtils.isBlank(address.getLine1())) {
            errors.rejectValue("line1", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

/*
 * Validates a UserRoleGroup from the API by requiring both its group and its user role. Each
 * missing value records its own error with the shared field-required code.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.UserRoleGroup;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class UserRoleGroupApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(UserRoleGroup.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // rejectIfEmpty catches null or empty values but does not treat whitespace as empty.
        ValidationUtils.rejectIfEmpty(errors, "group", "global.fieldRequired", "This field cannot be empty");
        ValidationUtils.rejectIfEmpty(errors, "userRole", "global.fieldRequired", "This field cannot be empty");
    }
}

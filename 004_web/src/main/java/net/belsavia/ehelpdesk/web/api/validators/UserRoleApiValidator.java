/*
 * Requires both the user and the role property of a UserRole, reporting each missing one
 * separately under global.fieldRequired.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.UserRole;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class UserRoleApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(UserRole.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // rejectIfEmpty treats only null or an empty string as missing; unlike the whitespace
        // check, a blank string passes.
        ValidationUtils.rejectIfEmpty(errors, "user", "global.fieldRequired", "This field cannot be empty");
        ValidationUtils.rejectIfEmpty(errors, "role", "global.fieldRequired", "This field cannot be empty");
    }
}

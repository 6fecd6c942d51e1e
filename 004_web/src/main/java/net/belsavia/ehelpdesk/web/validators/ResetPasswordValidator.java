/*
 * Checks the email on the reset-password form in three ordered steps: present, well formed by the
 * inherited email test, and belonging to a registered user.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.domain.ResetPassword;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class ResetPasswordValidator extends BaseValidator {

    @Autowired
    private UserService userService;

    public boolean supports(Class<?> aClass) {
        return ResetPassword.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        ResetPassword resetPassword = (ResetPassword) o;
        String email = resetPassword.getEmail();

        // Only the first failing step is reported. The user lookup runs only for a well-formed
        // address, so a malformed entry never reaches the user service.
        if (StringUtils.isBlank(email)) {
            errors.rejectValue("email", "NotEmpty.mailConfig.email", "Email address cannot be empty");
        } else if (!isValidEmailString(email)) {
            errors.rejectValue("email", "mail.validation.address", "Invalid email address listed.");
        } else if (userService.getUserByEmail(email) == null) {
            errors.rejectValue("email", "resetPassword.email.unknown", "No user is registered with this email address");
        }
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}

/*
 * Checks a user form: first and last name must be non-blank, and the login id and email must be
 * present, the email well formed, and neither already held by a different user.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class UserRegistrationValidator extends BaseValidator {

    @Autowired
    private UserService userService;

    public boolean supports(Class<?> aClass) {
        return User.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        User user = (User) o;

        if (StringUtils.isBlank(user.getFirstName())) {
            errors.rejectValue("firstName", "global.fieldRequired", "This field cannot be empty");
        }
        if (StringUtils.isBlank(user.getLastName())) {
            errors.rejectValue("lastName", "global.fieldRequired", "This field cannot be empty");
        }

        // The lookup by username runs only for a non-blank login id, so an empty one gets a single
        // required-field error.
        if (StringUtils.isBlank(user.getLoginId())) {
            errors.rejectValue("loginId", "global.fieldRequired", "This field cannot be empty");
        } else if (isTakenByOtherUser(user, userService.getUserByUsername(user.getLoginId()))) {
            errors.rejectValue("loginId", "user.validate.loginId.notunique", "This login id is already in use");
        }

        if (StringUtils.isBlank(user.getEmail())) {
            errors.rejectValue("email", "NotEmpty.mailConfig.email", "Email address cannot be empty");
        } else if (!isValidEmailString(user.getEmail())) {
            errors.rejectValue("email", "mail.validation.address", "Invalid email address listed.");
        } else if (isTakenByOtherUser(user, userService.getUserByEmail(user.getEmail()))) {
            errors.rejectValue("email", "user.validate.email.notunique", "This email address is already in use");
        }
    }

    /**
     * A stored match counts as taken only when its id differs from the submitted user's. For
     * example, user 5 saving loginId jdoe finds user 5 and passes, while finding user 7 fails. A
     * submitted user without an id differs from any stored id, so any match rejects it. The stored
     * user's id must not be null.
     */
    private boolean isTakenByOtherUser(User user, User storedUser) {
        return storedUser != null && !storedUser.getId().equals(user.getId());
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}

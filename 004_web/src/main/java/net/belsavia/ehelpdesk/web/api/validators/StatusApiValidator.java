/*
 * Rejects a Status whose name is null, empty or only whitespace, recording the
 * global.fieldRequired code with a default text.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.Status;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class StatusApiValidator implements Validator {
    @Override
    public boolean supports(Class<?> clazz) {
        // Exact class equality, so a subclass of Status is not supported.
        return clazz.equals(Status.class);
    }

    @Override
    public void validate(Object target, Errors errors) {
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name", "global.fieldRequired", "This field cannot be empty");
    }
}

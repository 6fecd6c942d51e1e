/*
 * Validates a TicketPriority from the API, accepting only that exact class, by requiring a name
 * that is not blank.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

@Component
public class TicketPriorityApiValidator extends BaseValidator {

    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(TicketPriority.class);
    }

    @Override
    public void validate(Object obj, Errors errors) {
        // Only an error code is given and no default message, so the text shown must come from the
        // message source for that code.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name",
                "NotEmpty.priorityForm.priorities.name");
    }
}

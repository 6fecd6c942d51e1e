/*
 * Validates a TicketResolution from the API by requiring a name with visible text; supports
 * accepts only that exact class.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.TicketResolution;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

@Component
public class TicketResolutionApiValidator extends BaseValidator {
    @Override
    public boolean supports(Class<?> clazz) {
        return clazz.equals(TicketResolution.class);
    }

    @Override
    public void validate(Object obj, Errors errors) {
        // No default message is supplied, so the message source must resolve this code for the
        // error to have readable text.
        ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name",
                "resolutionSetup.name.required");
    }
}

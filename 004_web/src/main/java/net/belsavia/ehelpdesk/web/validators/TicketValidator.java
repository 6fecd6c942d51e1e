/*
 * Checks that a ticket has a non-blank subject and that its contact, group, status and priority
 * are set.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.Ticket;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class TicketValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return Ticket.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        Ticket ticket = (Ticket) o;

        // The five checks are independent, so a completely empty ticket receives five errors at
        // once, one per field. Only the subject is tested for blank text; the others are tested
        // only for null.
        if (StringUtils.isBlank(ticket.getSubject())) {
            errors.rejectValue("subject", "global.fieldRequired", "This field cannot be empty");
        }
        if (ticket.getContact() == null) {
            errors.rejectValue("contact", "global.fieldRequired", "This field cannot be empty");
        }
        if (ticket.getGroup() == null) {
            errors.rejectValue("group", "global.fieldRequired", "This field cannot be empty");
        }
        if (ticket.getStatus() == null) {
            errors.rejectValue("status", "global.fieldRequired", "This field cannot be empty");
        }
        if (ticket.getPriority() == null) {
            errors.rejectValue("priority", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

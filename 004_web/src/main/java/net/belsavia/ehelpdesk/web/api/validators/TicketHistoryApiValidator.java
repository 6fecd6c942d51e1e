/*
 * Extends the shared ticket history validation with an API-only rule that the history entry must
 * name a user. The parent checks run first, so their errors come before this one.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.web.validators.TicketHistoryValidator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class TicketHistoryApiValidator extends TicketHistoryValidator {
    @Override
    public void validate(Object o, Errors errors) {
        super.validate(o, errors);
        TicketHistory ticketHistory = (TicketHistory) o;
        if(ticketHistory.getUser() == null) {
            errors.rejectValue("user", "ticketHistory.user.required", "ticketHistory.user is required");
        }
    }
}

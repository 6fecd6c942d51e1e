/*
 * Rejects a ticket history entry whose note is blank, meaning null, empty or whitespace only, with
 * a required-field error on the note property.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.TicketHistory;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class TicketHistoryValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return TicketHistory.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        TicketHistory ticketHistory = (TicketHistory) o;
        if (StringUtils.isBlank(ticketHistory.getNote())) {
            errors.rejectValue("note", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

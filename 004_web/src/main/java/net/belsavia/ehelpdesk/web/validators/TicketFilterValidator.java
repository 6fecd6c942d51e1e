/*
 * Rejects a ticket filter whose name is null, empty or whitespace only, attaching a required-field
 * error to its name; other filter properties are not checked.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class TicketFilterValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return TicketFilter.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        TicketFilter ticketFilter = (TicketFilter) o;
        if (StringUtils.isBlank(ticketFilter.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

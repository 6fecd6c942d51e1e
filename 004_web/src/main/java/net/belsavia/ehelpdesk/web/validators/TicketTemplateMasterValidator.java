/*
 * Rejects a ticket template master without a name. Null, empty and whitespace-only names all count
 * as missing and raise a required-field error on name.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class TicketTemplateMasterValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return TicketTemplateMaster.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        TicketTemplateMaster ticketTemplateMaster = (TicketTemplateMaster) o;
        if (StringUtils.isBlank(ticketTemplateMaster.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

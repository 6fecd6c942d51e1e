/*
 * Checks that every tab in the My Tickets settings has a non-blank name.
 */
package net.belsavia.ehelpdesk.web.validators;

import java.util.List;

import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.web.domain.MyTicketsConfig;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class MyTicketsConfigValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return MyTicketsConfig.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        MyTicketsConfig myTicketsConfig = (MyTicketsConfig) o;
        List<MyTicketTab> myTicketTabs = myTicketsConfig.getMyTicketTabs();
        // The index builds property paths such as myTicketTabs[2].name, so each error binds to the
        // field of the right tab. An empty list yields no errors, and the list itself must not be
        // null because size() is called on it.
        for (int i = 0; i < myTicketTabs.size(); i++) {
            if (StringUtils.isBlank(myTicketTabs.get(i).getName())) {
                errors.rejectValue("myTicketTabs[" + i + "].name", "global.fieldRequired", "This field cannot be empty");
            }
        }
    }
}

/*
 * Rejects a dashboard whose name is null, empty or only whitespace, binding a required-field error
 * to its name property.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.dashboard.Dashboard;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class DashboardValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return Dashboard.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        // The cast throws ClassCastException for any other type, so callers pass only objects that
        // supports accepts.
        Dashboard dashboard = (Dashboard) o;
        if (StringUtils.isBlank(dashboard.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        }
    }
}

/*
 * Validates an Assignment from the API. A user role group must be present, and exactly one of
 * group, category or category option must be set. Both target errors are recorded on the group
 * field.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

@Component
public class AssignmentApiValidator extends BaseValidator {
    @Override
    public boolean supports(Class<?> aClass) {
        return aClass.equals(Assignment.class);
    }
    @Override
    public void validate(Object o, Errors errors) {
        ValidationUtils.rejectIfEmpty(errors, "userRoleGroup", "User Role Group can't be null");
        Assignment asn = (Assignment) o;
        if(asn.getGroup() == null && asn.getCategory() == null && asn.getCategoryOption() == null) {
            errors.rejectValue("group", "", "At least one of Group, Category, CategoryOption must be set");
        }
        // Counts how many targets are set. Zero was already rejected above and one passes, so only
        // two or three reach the second error. The two target messages therefore never appear
        // together.
        int checked = 0;
        if (asn.getGroup() != null) {
            checked++;
        }
        if (asn.getCategory() != null) {
            checked++;
        }
        if (asn.getCategoryOption() != null) {
            checked++;
        }
        if (checked > 1) {
            errors.rejectValue("group", "", "Only one of Group, Category, CategoryOption can be set");
        }
    }
}

/*
 * Requires an SLA rule to have at least one priority, a response time and unit, a resolution time
 * and unit, and a business hours calendar. Each missing item adds its own field error.
 */
package net.belsavia.ehelpdesk.web.validators.sla;

import net.belsavia.ehelpdesk.domain.sla.Rule;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class RuleValidator implements Validator {

	public boolean supports(Class<?> aClass) {
		return Rule.class.isAssignableFrom(aClass);
	}

	public void validate(Object o, Errors errors) {
		Rule rule = (Rule) o;

		// A null list and an empty list are both rejected.
		if(rule.getPriorities() == null || rule.getPriorities().size() == 0) {
			errors.rejectValue("priorities", "sla.rules.priorityRequired");
		}
		// The digit and calendar fields are rejected only when null or empty. The unit fields are
		// also rejected when they contain only whitespace.
		ValidationUtils.rejectIfEmpty(errors, "responseTimeDigit", "sla.rules.responseTimeRequired");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "responseTimeUnit", "sla.rules.responseTimeUnitRequired");
		ValidationUtils.rejectIfEmpty(errors, "resolutionTimeDigit", "sla.rules.resolutionTimeRequired");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "resolutionTimeUnit", "sla.rules.resolutionTimeUnitRequired");
		ValidationUtils.rejectIfEmpty(errors, "bhCalendar", "sla.rules.calendarRequired");
	}
}

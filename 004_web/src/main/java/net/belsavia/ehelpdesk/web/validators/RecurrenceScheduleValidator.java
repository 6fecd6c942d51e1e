/*
 * Checks a recurrence schedule form in three stages: the fields needed by the chosen pattern
 * (values 1 to 4), then the start of the date range, then the fields needed by the chosen way of
 * ending it. Errors build up in the shared Errors object, so every missing field is reported in
 * one pass rather than stopping at the first. The range checks run even when the pattern is
 * invalid. Dates are compared with today truncated to midnight.
 */
package net.belsavia.ehelpdesk.web.validators;

import java.util.Calendar;
import java.util.Date;

import net.belsavia.ehelpdesk.domain.RecurrenceSchedule;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

@Component("recurrenceScheduleValidator")
public class RecurrenceScheduleValidator extends BaseValidator {

    public boolean supports(Class<?> aClass) {
        return RecurrenceSchedule.class.isAssignableFrom(aClass);
    }

    public void validate(Object target, Errors errors) {
        RecurrenceSchedule s = (RecurrenceSchedule) target;

        // A pattern outside 1 to 4 falls to the default branch, which puts a field error on
        // "pattern" and skips all pattern-specific required fields.
        switch (s.getPattern()) {
            case 1:
                // Daily interval
                ValidationUtils.rejectIfEmpty(errors, "dailyInterval", "recurrence.validation.dailyIntervalRequired");
                break;
            case 2:
                // Weekly Interval
                ValidationUtils.rejectIfEmpty(errors, "weeklyInterval", "recurrence.validation.weeklyIntervalRequired");
                // Check day of week checkboxes
                int daysSelected = 0;
                // Each ticked day adds one. Only a count of zero matters, and it raises a global
                // error because no single checkbox field is at fault.
                if (s.getOnSunday()) daysSelected++;
                if (s.getOnMonday()) daysSelected++;
                if (s.getOnTuesday()) daysSelected++;
                if (s.getOnWednesday()) daysSelected++;
                if (s.getOnThursday()) daysSelected++;
                if (s.getOnFriday()) daysSelected++;
                if (s.getOnSaturday()) daysSelected++;
                if (daysSelected == 0)
                    errors.reject("recurrence.validation.oneOrMoreDaysRequired");
                break;
            case 3:
                // Monthly
                if (1 == s.getMonthlySchedule()) {
                    // 1st Schedule: Day x of every x months
                    ValidationUtils.rejectIfEmpty(errors, "monthlyDayOfMonth", "recurrence.validation.dayOfMonthRequired");
                    ValidationUtils.rejectIfEmpty(errors, "monthlyDayOfMonthOccurrence", "recurrence.validation.dayOfMonthOccurrenceRequired");
                } else if (2 == s.getMonthlySchedule()) {
                    // 2nd Schedule: The x (day of week) of every x months
                    ValidationUtils.rejectIfEmpty(errors, "monthlyDayOfWeekInterval", "recurrence.validation.dayOfWeekIntervalRequired");
                    ValidationUtils.rejectIfEmpty(errors, "monthlyDayOfWeekDay", "recurrence.validation.dayOfWeekRequired");
                    ValidationUtils.rejectIfEmpty(errors, "monthlyDayOfWeekOccurrence", "recurrence.validation.dayOfWeekOccurrenceRequired");
                }
                break;
            case 4:
                // Yearly
                if (1 == s.getYearlySchedule()) {
                    // 1st Schedule: Month x on day x of every year
                    ValidationUtils.rejectIfEmpty(errors, "yearlyDayOfYearDay", "recurrence.validation.dayOfMonthRequired");
                    ValidationUtils.rejectIfEmpty(errors, "yearlyDayOfYearMonth", "recurrence.validation.monthRequired");
                } else if (2 == s.getYearlySchedule()) {
                    // 2nd Schedule: Month x on the x day Q of every x month
                    ValidationUtils.rejectIfEmpty(errors, "yearlyDayOfMonthInterval", "recurrence.validation.dayOfmonthIntervalRequired");
                    ValidationUtils.rejectIfEmpty(errors, "yearlyDayOfMonthDay", "recurrence.validation.dayOfWeekRequired");
                    ValidationUtils.rejectIfEmpty(errors, "yearlyDayOfMonthMonth", "recurrence.validation.monthRequired");
                }
                break;
            default:
                errors.rejectValue("pattern", "recurrence.validation.invalidScheduleType");
                break;
        }

        // Range Start
        ValidationUtils.rejectIfEmpty(errors, "rangeStartDate", "recurrence.validation.startDateRequired");
        // Truncating to Calendar.DATE drops the time of day, so a start date of today at 00:00 is
        // not before today and passes, while yesterday at 23:59 is rejected.
        Date today = DateUtils.truncate(new Date(), Calendar.DATE);
        // The null guard avoids adding a second error to a date that rejectIfEmpty already flagged
        // as missing.
        if (s.getRangeStartDate() != null && s.getRangeStartDate().before(today))
            errors.rejectValue("rangeStartDate", "recurrence.validation.startDateInvalid");

        // Range End
        if (1 == s.getRangeEnd())
            // After x occurrences
            ValidationUtils.rejectIfEmpty(errors, "rangeEndAfterOccurence", "recurrence.validation.endOccurrenceRequired");
        else if (2 == s.getRangeEnd()) {
            // By x date
            ValidationUtils.rejectIfEmpty(errors, "rangeEndByDate", "recurrence.validation.endDateRequired");
            // The end date must also be today or later; it is never compared with the start date.
            if (s.getRangeEndByDate() != null && s.getRangeEndByDate().before(today))
                errors.rejectValue("rangeEndByDate", "recurrence.validation.endDateInvalid");
        }
    }
}

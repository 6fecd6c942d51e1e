/*
 * Checks a business hours calendar. At least one weekday must be ticked, which is reported as a
 * global error. Start and end times must parse as "H:mm", and the end must fall after the start.
 * Every failure is recorded on errors, and validation always runs to the end.
 */
package net.belsavia.ehelpdesk.web.validators.sla;

import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class BusinessHoursCalendarValidator implements Validator {

	public boolean supports(Class<?> aClass) {
		return BusinessHoursCalendar.class.isAssignableFrom(aClass);
	}

	public void validate(Object o, Errors errors) {
		BusinessHoursCalendar busCal = (BusinessHoursCalendar) o;

		boolean daySelected = (
				busCal.getMonday() ||
				busCal.getTuesday() ||
				busCal.getWednesday() ||
				busCal.getThursday() ||
				busCal.getFriday() ||
				busCal.getSaturday() ||
				busCal.getSunday()
		);

		if(!daySelected) errors.reject("sla.bhcalendar.validation.atLeastOneDay");

		// "H" takes one or two digits from 0 to 23, so "9:30" and "09:30" both parse. Both times
		// fall on the same default date, so they compare by time of day.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("H:mm");

		DateTime startDate = null;
		if(StringUtils.isNotBlank(busCal.getStartTime())) {
			try {
				startDate = fmt.parseDateTime(busCal.getStartTime());
				System.out.println("startDate = " + startDate);
			} catch (Exception e) {
				e.printStackTrace();
				errors.rejectValue("startTime", "sla.bhcalendar.validation.startTimeInvalid");
			}
		}
		DateTime endDate = null;
		if(StringUtils.isNotBlank(busCal.getEndTime())) {
			try {
				// "24:00" means midnight at the end of the day
				if(busCal.getEndTime().equals("24:00")) {
					endDate = fmt.parseDateTime("0:00");
					endDate = endDate.plusDays(1);
				} else {
					endDate = fmt.parseDateTime(busCal.getEndTime());
				}
				System.out.println("endDate = " + endDate);
			} catch (Exception e) {
				e.printStackTrace();
				errors.rejectValue("endTime", "sla.bhcalendar.validation.endTimeInvalid");
			}
		}

		// The order check runs only when both times parsed. A blank or unparsable time skips it,
		// so each field gets at most its own error. Start "9:00" with end "9:00" is rejected
		// because the end is not strictly after the start.
		if(startDate != null && endDate != null) {
			if(!endDate.isAfter(startDate)) {
				errors.rejectValue("endTime", "sla.bhcalendar.validation.endTimeNotAfterStartTime");
			}
		}

	}
}

/*
 * Rejects a holiday schedule whose year already appears among the schedules of its business hours
 * calendar. The error is attached to the scheduleYear field.
 */
package net.belsavia.ehelpdesk.web.validators.sla;

import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class HolidayScheduleValidator implements Validator {

	public boolean supports(Class<?> aClass) {
		return HolidaySchedule.class.isAssignableFrom(aClass);
	}

	public void validate(Object o, Errors errors) {
		HolidaySchedule holidaySchedule = (HolidaySchedule)o;
		BusinessHoursCalendar bhc = holidaySchedule.getBusinessHoursCalendar();

		if(calendarHasScheduleForYear(bhc, holidaySchedule.getScheduleYear())) {
			errors.rejectValue("scheduleYear", "sla.bhcalendar.scheduleYearExists");
		}
	}

	private boolean calendarHasScheduleForYear(BusinessHoursCalendar bhc, Integer scheduleYear) {
		// A linear scan using Integer.equals that stops at the first schedule with the same year.
		// An empty set of schedules yields false.
		boolean scheduleExists = false;
		for(HolidaySchedule schedule : bhc.getHolidaySchedules()) {
			if(schedule.getScheduleYear().equals(scheduleYear)) {
				scheduleExists = true;
				break;
			}
		}
		return scheduleExists;
	}
}

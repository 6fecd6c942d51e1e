/*
 * Rejects a holiday schedule whose year already appears among the other schedules of its business
 * hours calendar. The error is attached to the scheduleYear field.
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

		if(calendarHasScheduleForYear(bhc, holidaySchedule)) {
			errors.rejectValue("scheduleYear", "sla.bhcalendar.scheduleYearExists");
		}
	}

	private boolean calendarHasScheduleForYear(BusinessHoursCalendar bhc, HolidaySchedule holidaySchedule) {
		// A linear scan using Integer.equals that stops at the first other schedule with the same
		// year; the schedule being edited is skipped by its id. An empty set of schedules yields false.
		boolean scheduleExists = false;
		for(HolidaySchedule schedule : bhc.getHolidaySchedules()) {
			if(!schedule.getId().equals(holidaySchedule.getId()) && schedule.getScheduleYear().equals(holidaySchedule.getScheduleYear())) {
				scheduleExists = true;
				break;
			}
		}
		return scheduleExists;
	}
}

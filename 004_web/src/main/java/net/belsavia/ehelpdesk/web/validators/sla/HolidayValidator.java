/*
 * Validates a holiday that has a start date; without one, nothing is checked. An end date must
 * come strictly after the start. The start's year must equal the year of its holiday schedule. The
 * holiday must not overlap any other holiday in that schedule. All three errors go on holidayDate,
 * so several can be reported together.
 */
package net.belsavia.ehelpdesk.web.validators.sla;

import java.util.Calendar;

import net.belsavia.ehelpdesk.domain.sla.Holiday;
import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class HolidayValidator implements Validator {

	public boolean supports(Class<?> aClass) {
		return Holiday.class.isAssignableFrom(aClass);
	}

	public void validate(Object o, Errors errors) {
		Holiday holiday = (Holiday)o;
		if (holiday.getHolidayDate() != null) {
			Calendar holidayCal = Calendar.getInstance();
			holidayCal.setTime(holiday.getHolidayDate());
			if(holiday.getHolidayDateEnd() != null) {
				Calendar holidayEndCal = Calendar.getInstance();
				holidayEndCal.setTime(holiday.getHolidayDateEnd());
				// An end equal to the start is rejected as well, so a one-day holiday is expressed
				// by leaving the end date empty.
				if(holidayCal.after(holidayEndCal) || holidayCal.equals(holidayEndCal)) {
					errors.rejectValue("holidayDate", "sla.bhcalendar.invalidDateRange");
				}
			}
			// Only the start date's year is compared, so a range may run past the end of the
			// schedule year.
			int holidayYear = holidayCal.get(Calendar.YEAR);
			HolidaySchedule holidaySchedule = holiday.getHolidaySchedule();
			if(holidayYear != holidaySchedule.getScheduleYear()) {
				errors.rejectValue("holidayDate", "sla.bhcalendar.holidayYearMustMatchScheduleYear");
			}
			if(scheduleContainsHoliday(holidaySchedule, holiday)) {
				errors.rejectValue("holidayDate", "sla.bhcalendar.holidayExists");
			}
		}

	}

	// true if another holiday of the schedule overlaps the given holiday's date or date range
	private boolean scheduleContainsHoliday(HolidaySchedule holidaySchedule, Holiday holiday) {
		// The overlap check branches on whether each holiday has an end date, and treats both ends
		// of a range as included. Example: existing range 10–12 and new range 9–13 match neither
		// endpoint test but hit the enclosing test.
		boolean containsHol = false;
		for(Holiday _holiday : holidaySchedule.getHolidays()) {
			// Skipping the holiday with the same id keeps a stored holiday from clashing with
			// itself when edited.
			if(!_holiday.getId().equals(holiday.getId())) {
				Calendar _calStart = Calendar.getInstance();
				Calendar _calEnd = Calendar.getInstance();
				Calendar calStart = Calendar.getInstance();
				Calendar calEnd = Calendar.getInstance();

				if (_holiday.getHolidayDateEnd() == null) {
					_calStart.setTime(_holiday.getHolidayDate());
					if (holiday.getHolidayDateEnd() == null) {
						calStart.setTime(holiday.getHolidayDate());
						if (calStart.equals(_calStart)) {
							containsHol = true;
							break;
						}
					} else {
						calStart.setTime(holiday.getHolidayDate());
						calEnd.setTime(holiday.getHolidayDateEnd());
						if ((_calStart.equals(calStart)) ||
								(_calStart.equals(calEnd)) ||
								(_calStart.after(calStart) && _calStart.before(calEnd))) {
							containsHol = true;
							break;
						}
					}
				} else {
					_calStart.setTime(_holiday.getHolidayDate());
					_calEnd.setTime(_holiday.getHolidayDateEnd());
					if (holiday.getHolidayDateEnd() == null) {
						calStart.setTime(holiday.getHolidayDate());
						if ((calStart.equals(_calStart)) ||
								(calStart.equals(_calEnd)) ||
								(calStart.after(_calStart) && calStart.before(_calEnd))) {
							containsHol = true;
							break;
						}
					} else {
						calStart.setTime(holiday.getHolidayDate());
						calEnd.setTime(holiday.getHolidayDateEnd());
						// Two ranges overlap if the new start lies in the existing range, or the
						// new end does, or the new range encloses the existing one.
						if (((calStart.equals(_calStart)) ||
								(calStart.equals(_calEnd)) ||
								(calStart.after(_calStart) && calStart.before(_calEnd)))) {
							containsHol = true;
							break;
						} else if ((calEnd.equals(_calStart)) ||
								(calEnd.equals(_calEnd)) ||
								(calEnd.after(_calStart) && calEnd.before(_calEnd))) {
							containsHol = true;
							break;
						} else if (calStart.before(_calStart) && calEnd.after(_calEnd)) {
							containsHol = true;
							break;
						}
					}
				}
			}
		}
		return containsHol;
	}
}

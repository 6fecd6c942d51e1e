/*
 * Declares operations to list, save, fetch and delete business-hours calendars, and to add or
 * measure minutes of business time against a given calendar.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.Calendar;
import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;

public interface BusinessHoursService {

	List<BusinessHoursCalendar> getAllCalendars();

	void save(BusinessHoursCalendar cal);

	BusinessHoursCalendar getById(Integer id);
	
	/**
	 * Returns nothing, so any result reaches the caller only through its arguments, such as the
	 * startDate Calendar.
	 */
	void addBusinessTime(Calendar startDate, int minutesToAdd, BusinessHoursCalendar businessHoursCalendar);

	int getElapsedBusinessTimeInMins(Calendar startDate, Calendar endDate, BusinessHoursCalendar businessHoursCalendar);

	void delete(BusinessHoursCalendar bhc);

}

/*
 * Declares find-all, save, fetch-by-id and delete operations for holiday schedules.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;

public interface HolidayScheduleService {

	List<HolidaySchedule> findAll();

	void save(HolidaySchedule holidaySchedule);

	HolidaySchedule getById(Integer id);

	void delete(HolidaySchedule holidaySchedule);

	
}

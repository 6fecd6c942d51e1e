/*
 * Passes holiday schedule listing, lookup by id, save and delete straight to HolidayScheduleDao,
 * adding no validation or caching.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.List;

import net.belsavia.ehelpdesk.dao.sla.HolidayScheduleDao;
import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;

public class HolidayScheduleServiceImpl implements HolidayScheduleService {

	private HolidayScheduleDao holidayScheduleDao;

	public List<HolidaySchedule> findAll() {
		return holidayScheduleDao.findAll();
	}

	public void save(HolidaySchedule holidaySchedule) {
		holidayScheduleDao.save(holidaySchedule);
	}

	public HolidaySchedule getById(Integer id) {
		return holidayScheduleDao.getById(id);
	}

	public void delete(HolidaySchedule schedule) {
		holidayScheduleDao.delete(schedule);
	}

	/**
	 * Setter injection; every method dereferences the DAO, so it must be set before the service is
	 * used.
	 */
	public void setHolidayScheduleDao(HolidayScheduleDao holidayScheduleDao) {
		this.holidayScheduleDao = holidayScheduleDao;
	}
}

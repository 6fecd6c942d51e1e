/*
 * Looks up and deletes single holidays by delegating to HolidayDao, which the setter must provide
 * before either call.
 */
package net.belsavia.ehelpdesk.service.sla;

import net.belsavia.ehelpdesk.dao.sla.HolidayDao;
import net.belsavia.ehelpdesk.domain.sla.Holiday;

public class HolidayServiceImpl implements HolidayService {

	private HolidayDao holidayDao;

	public Holiday getById(Integer id) {
		return holidayDao.getById(id);
	}

	public void delete(Holiday holiday) {
		holidayDao.delete(holiday);
	}

	public void setHolidayDao(HolidayDao holidayDao) {
		this.holidayDao = holidayDao;
	}
}

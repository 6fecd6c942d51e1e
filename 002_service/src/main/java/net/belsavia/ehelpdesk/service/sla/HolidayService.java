/*
 * Declares fetching a holiday by integer id and deleting a holiday.
 */
package net.belsavia.ehelpdesk.service.sla;

import net.belsavia.ehelpdesk.domain.sla.Holiday;

public interface HolidayService {

	Holiday getById(Integer id);

	void delete(Holiday holiday);

}

/*
 * Declares listing, id lookup, saving and deletion of holiday schedules, each keyed on the
 * schedule object or its Integer id.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;

public interface HolidayScheduleDao {
    public List<HolidaySchedule> findAll();

    public void save(HolidaySchedule holidaySchedule);

    public HolidaySchedule getById(Integer id);

    /**
     * delete the passed in HolidaySchedule
     * @param holidaySchedule
     */
    public void delete(HolidaySchedule holidaySchedule);
}

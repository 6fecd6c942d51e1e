package net.belsavia.ehelpdesk.dao.sla;

import net.belsavia.ehelpdesk.domain.sla.Holiday;

public interface HolidayDao {
    public Holiday getById(Integer id);

    /**
     * delete the passed in Holiday
     * @param holiday
     */
    public void delete(Holiday holiday);
}

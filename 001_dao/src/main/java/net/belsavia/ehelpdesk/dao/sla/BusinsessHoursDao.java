/*
 * Declares the operations for listing, fetching by id, saving and deleting business-hours
 * calendars, without exposing how they are stored.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;

public interface BusinsessHoursDao {
    public List<BusinessHoursCalendar> getAllCalendars();

    public void save(BusinessHoursCalendar calendar);

    public BusinessHoursCalendar getById(Integer id);

    public void delete(BusinessHoursCalendar calendar);
}

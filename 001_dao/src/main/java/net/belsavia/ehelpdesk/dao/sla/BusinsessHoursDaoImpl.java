/*
 * Implements the calendar contract through the Spring HibernateTemplate inherited from
 * HibernateDaoSupport, so a session factory must be set before any method runs.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class BusinsessHoursDaoImpl extends HibernateDaoSupport implements BusinsessHoursDao {

    public List<BusinessHoursCalendar> getAllCalendars() {
        // Unfiltered HQL, so every stored calendar comes back; the cast is unchecked.
        return (List<BusinessHoursCalendar>)getHibernateTemplate().find("from BusinessHoursCalendar");
    }

    public void save(BusinessHoursCalendar calendar) {
        // Inserts a calendar that has no id yet, otherwise updates the existing row.
        getHibernateTemplate().saveOrUpdate(calendar);
    }

    /**
     * Retrieves a BusinessHoursCalendar from the database by id
     * @param id
     * @return
     */
    public BusinessHoursCalendar getById(Integer id) {
        return getHibernateTemplate().get(BusinessHoursCalendar.class, id);
    }

    /**
     * delete the passed in Calendar
     * @param calendar
     */
    public void delete(BusinessHoursCalendar calendar) {
        getHibernateTemplate().delete(calendar);
    }
}

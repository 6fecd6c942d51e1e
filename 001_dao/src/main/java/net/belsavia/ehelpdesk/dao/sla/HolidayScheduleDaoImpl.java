/*
 * Persists holiday schedules through HibernateTemplate, each method being a single delegating call
 * that needs the session factory configured first.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HolidayScheduleDaoImpl extends HibernateDaoSupport implements HolidayScheduleDao {

    public List<HolidaySchedule> findAll() {
        // Unfiltered HQL returns every schedule; an empty table gives an empty list.
        return (List<HolidaySchedule>)getHibernateTemplate().find("from HolidaySchedule");
    }

    public void save(HolidaySchedule holidaySchedule) {
        getHibernateTemplate().saveOrUpdate(holidaySchedule);
    }

    public HolidaySchedule getById(Integer id) {
        // Gives null rather than throwing when no row has the id.
        return getHibernateTemplate().get(HolidaySchedule.class, id);
    }

    /**
     * delete the passed in HolidaySchedule
     * @param holidaySchedule
     */
    public void delete(HolidaySchedule holidaySchedule) {
        getHibernateTemplate().delete(holidaySchedule);
    }
}

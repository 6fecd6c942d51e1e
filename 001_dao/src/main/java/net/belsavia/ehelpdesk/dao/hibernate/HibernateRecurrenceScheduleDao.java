/*
 * Stores RecurrenceSchedule entities and lists the running ones, either all of them or only those
 * attached to a ticket template, a schedule status or a report. Each narrower query filters on the
 * running flag plus a non-null link, so a running schedule with none of these links appears only
 * in getAllRunning.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.RecurrenceScheduleDao;
import net.belsavia.ehelpdesk.domain.RecurrenceSchedule;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateRecurrenceScheduleDao extends HibernateDaoSupport implements RecurrenceScheduleDao {

    public RecurrenceSchedule getById(Integer id) {
        return getHibernateTemplate().get(RecurrenceSchedule.class, id);
    }

    public void save(RecurrenceSchedule recurrenceSchedule) {
        getHibernateTemplate().saveOrUpdate(recurrenceSchedule);
    }

    public List<RecurrenceSchedule> getAllRunning() {
        return (List<RecurrenceSchedule>) getHibernateTemplate().find("from RecurrenceSchedule r where r.running = true");
    }

    public List<RecurrenceSchedule> getRunningTicketTemplateSchedules() {
        // Navigating to ticketTemplateMaster.active joins the template, so a schedule is returned
        // only when its template is active as well.
        return (List<RecurrenceSchedule>) getHibernateTemplate().find("from RecurrenceSchedule r where r.running = true and " +
                "r.ticketTemplateMaster is not null and r.ticketTemplateMaster.active = true");
    }

    public List<RecurrenceSchedule> getRunningScheduleStatusSchedules() {
        // No ordering, so rows come back in database order.
        return (List<RecurrenceSchedule>) getHibernateTemplate().find("from RecurrenceSchedule r where r.running = true " +
                "and r.scheduleStatus is not null");
    }

    public List<RecurrenceSchedule> getRunningReportSchedules() {
        return (List<RecurrenceSchedule>) getHibernateTemplate()
                .find("from RecurrenceSchedule r where r.running = true and r.report is not null");
    }

    public void delete(RecurrenceSchedule recurrenceSchedule) {
        getHibernateTemplate().delete(recurrenceSchedule);
    }
}

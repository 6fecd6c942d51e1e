/*
 * Reads and writes per-ticket SLA status records. getByTicket builds a Criteria on the current
 * session, while the group listing builds a DetachedCriteria run through HibernateTemplate,
 * narrowing by assignee and by whole days of ticket creation.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.sla.SLAStatusFilter;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class SLATicketStatusDaoImpl extends HibernateDaoSupport implements SLATicketStatusDao {

    public SLATicketStatus getByTicket(Ticket ticket) {
        // getCurrentSession needs a session bound to the current context, such as an open
        // transaction; a null ticket fails on getId.
        Criteria c = getSessionFactory().getCurrentSession().createCriteria(SLATicketStatus.class);
        c.setMaxResults(1);
        c.createAlias("ticket", "ticket", Criteria.LEFT_JOIN);
        c.add(Restrictions.eq("ticket.id", ticket.getId()));

        List<SLATicketStatus> slaTicketStatuses = c.list();

        // Only the first match is kept, with no ordering, so several rows for one ticket yield an
        // arbitrary one.
        return (slaTicketStatuses == null || slaTicketStatuses.isEmpty()) ? null : slaTicketStatuses.get(0);
    }

    public void save(SLATicketStatus slaTicketStatus) {
        getHibernateTemplate().saveOrUpdate(slaTicketStatus);
    }

    public List<SLATicketStatus> getSLATicketStatusForUrg(UserRoleGroup urg, SLAStatusFilter filter) {
        DetachedCriteria dc = DetachedCriteria.forClass(SLATicketStatus.class);
        // These aliases are inner joins, so statuses whose ticket has no assignee are left out; a
        // null filter fails below.
        dc.createAlias("ticket", "ticketAlias");
        dc.createAlias("ticketAlias.assignedTo", "assignedToAlias");
        dc.add(Restrictions.eq("assignedToAlias.id", urg.getId()));
        if (filter.getFromDate() != null) {
            // Truncation makes the start cover the whole day: a fromDate of 14:30 becomes midnight
            // that morning.
            Date dayStart = DateUtils.truncate(filter.getFromDate(), Calendar.DAY_OF_MONTH);
            dc.add(Restrictions.ge("ticketAlias.createdDate", dayStart));
        }
        if (filter.getEndDate() != null) {
            Date dayEnd = DateUtils.addDays(filter.getEndDate(), 1);
            // Adding a day then truncating gives the midnight after endDate, so an endDate of
            // 09:00 still admits tickets created at 23:59 that day; with both dates null no date
            // limit applies.
            dayEnd = DateUtils.truncate(dayEnd, Calendar.DAY_OF_MONTH);
            dc.add(Restrictions.lt("ticketAlias.createdDate", dayEnd));
        }
        return (List<SLATicketStatus>) getHibernateTemplate().findByCriteria(dc);
    }

    /**
     * delete the passed in SLATicketStatus
     * @param slaTicketStatus
     */
    public void delete(SLATicketStatus slaTicketStatus) {
        getHibernateTemplate().delete(slaTicketStatus);
    }
}

/*
 * Saves, loads and deletes template launches, and counts and lists them per template master. It
 * also finds launches that still hold pending tickets created before a given date. That lookup
 * works on the current session: if the "ttPendingTickets" filter is enabled there, it is disabled
 * for the query. In a finally block it is enabled again, so the session leaves the call with the
 * same filter state it had before.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketTemplateLaunchDao;
import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;

import org.hibernate.Session;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketTemplateLaunchDao extends HibernateDaoSupport implements TicketTemplateLaunchDao {

    /**
     * Name of the Hibernate session filter that getPendingOlderThan checks for and temporarily
     * turns off.
     */
    private static final String PENDING_FILTER = "ttPendingTickets";
    /**
     * Value bound to :pending and compared with t.ticketTemplateStatus to select the pending
     * tickets.
     */
    private static final Integer TEMPLATE_PENDING = -1;

    public TicketTemplateLaunch getById(Integer id) {
        return getHibernateTemplate().get(TicketTemplateLaunch.class, id);
    }

    public void save(TicketTemplateLaunch ticketTemplateLaunch) {
        getHibernateTemplate().saveOrUpdate(ticketTemplateLaunch);
    }

    public void delete(TicketTemplateLaunch ticketTemplateLaunch) {
        getHibernateTemplate().delete(ticketTemplateLaunch);
    }

    public int getLaunchCountByTemplateMaster(TicketTemplateMaster templateMaster) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(l) from TicketTemplateLaunch l where l.ticketTemplateMaster = :master",
                "master", templateMaster));
    }

    /**
     * A launch is pending while it still holds tickets that wait for activation; its age is the
     * creation date of those tickets.
     */
    public List<TicketTemplateLaunch> getPendingOlderThan(Date date) {
        Session session = getSessionFactory().getCurrentSession();
        // Records whether the filter was on, so that only a filter this method turned off gets
        // switched back on; if it was already off, the session is left untouched.
        boolean filterEnabled = session.getEnabledFilter(PENDING_FILTER) != null;
        if (filterEnabled) {
            HibernateSessionFilterUtils.disableTtPendingTicketsFilter(session);
        }
        try {
            // Joins launches to their tickets, so a launch with three pending tickets older than
            // the date would come back three times without distinct; with it, the launch is
            // returned once.
            return (List<TicketTemplateLaunch>) getHibernateTemplate().findByNamedParam(
                    "select distinct l from TicketTemplateLaunch l, Ticket t where t.ticketTemplateLaunch = l " +
                            "and t.ticketTemplateStatus = :pending and t.createdDate < :date",
                    new String[]{"pending", "date"}, new Object[]{TEMPLATE_PENDING, date});
        } finally {
            // Restoring in finally means the filter is re-enabled even when the query throws, so
            // later queries in the same session still see filtered results.
            if (filterEnabled) {
                HibernateSessionFilterUtils.enableTtPendingTicketsFilter(session);
            }
        }
    }

    public List<TicketTemplateLaunch> getByTemplateMaster(TicketTemplateMaster ticketTemplateMaster) {
        // Ordered by id, so launches come back in a repeatable order.
        return (List<TicketTemplateLaunch>) getHibernateTemplate().findByNamedParam(
                "from TicketTemplateLaunch l where l.ticketTemplateMaster = :master order by l.id",
                "master", ticketTemplateMaster);
    }
}

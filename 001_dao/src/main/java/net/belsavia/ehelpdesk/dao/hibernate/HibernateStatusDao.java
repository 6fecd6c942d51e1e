/*
 * Looks up and stores ticket statuses, treating three ids as reserved: the initial status, the
 * ticket pool status and the one in Status.CLOSED. getInitialStatus, getTicketPoolStatus and
 * getClosedStatus fetch those rows by id. getStatus, getCustomStatus and getNonClosedStatus each
 * leave some of them out of their lists. getUsageCount tells callers how many rows point at a
 * status.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.StatusDao;
import net.belsavia.ehelpdesk.domain.Status;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateStatusDao extends HibernateDaoSupport implements StatusDao {

    /**
     * Reserved id read by getInitialStatus and left out by getCustomStatus.
     */
    public static final Integer INITIAL_STATUS_ID = 1;
    /**
     * Reserved id read by getTicketPoolStatus, and left out of the lists returned by both
     * getStatus and getCustomStatus.
     */
    public static final Integer TICKET_POOL_STATUS_ID = 2;

    public List<Status> getStatus() {
        return (List<Status>) getHibernateTemplate().findByNamedParam("select s from Status as s" +
                " where s.id != :POOLID order by s.id", "POOLID", TICKET_POOL_STATUS_ID);
    }

    public Status getStatusById(Integer statusId) {
        // get returns null when the id has no row, so the three reserved getters below return null
        // if their row is missing.
        return getHibernateTemplate().get(Status.class, statusId);
    }

    public Status getStatusByName(String name) {
        List l = getHibernateTemplate().findByNamedParam("select s from Status as s" +
                " where s.name = :NAME order by s.id", "NAME", name);
        // Duplicate names resolve to the lowest id, and no match gives null.
        if (l.size() > 0)
            return (Status) l.get(0);
        else
            return null;
    }

    public void saveStatus(Status status) {
        getHibernateTemplate().saveOrUpdate(status);
    }

    public void deleteStatus(Status status) {
        getHibernateTemplate().delete(status);
    }

    public Status getInitialStatus() {
        return getStatusById(INITIAL_STATUS_ID);
    }

    public Status getTicketPoolStatus() {
        return getStatusById(TICKET_POOL_STATUS_ID);
    }

    public Status getClosedStatus() {
        return getStatusById(Status.CLOSED);
    }

    public List<Status> getAllStatuses() {
        return (List<Status>) getHibernateTemplate().find("select s from Status as s order by s.id");
    }

    public List<Status> getCustomStatus() {
        return (List<Status>) getHibernateTemplate().findByNamedParam("select s from Status as s" +
                " where s.id not in (:RESERVEDIDS) order by s.id", "RESERVEDIDS",
                new Integer[]{INITIAL_STATUS_ID, TICKET_POOL_STATUS_ID, Status.CLOSED});
    }

    public List<Status> getNonClosedStatus() {
        return (List<Status>) getHibernateTemplate().findByNamedParam("select s from Status as s" +
                " where s.id != :CLOSEDID order by s.id", "CLOSEDID", Status.CLOSED);
    }

    public int getUsageCount(Status status) {
        // Sums the references from tickets, ticket templates and status history. For example, 3
        // tickets, 1 template and 5 history rows give 9, and 0 means none of these rows refers to
        // the status.
        int count = 0;
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(t) from Ticket t where t.status = :st", "st", status));
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(tt) from TicketTemplate tt where tt.status = :st", "st", status));
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(h) from TicketStatusHistory h where h.status = :st", "st", status));
        return count;
    }

    public void flush() {
        getHibernateTemplate().flush();
    }
}

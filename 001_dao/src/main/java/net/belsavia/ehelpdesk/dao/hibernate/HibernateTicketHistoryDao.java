/*
 * Persists ticket history entries through Spring's HibernateTemplate and reads them back by id or
 * per ticket. Per-ticket reads come oldest first. A second variant keeps only event entries, which
 * are those with no user set. Another query lists a contact's event entries newest first. For a
 * whole group, the code offers a streaming cursor and a matching count. flush and clear act on the
 * shared Hibernate session, so a caller walking a long cursor can use them to push pending writes
 * and drop loaded entries.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketHistoryDao;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketHistoryDao extends HibernateDaoSupport implements TicketHistoryDao {

    public void saveTicketHistoryEntry(TicketHistory ticketHistory) {
        getHibernateTemplate().saveOrUpdate(ticketHistory);
    }

    public TicketHistory getTicketHistoryById(Integer id) {
        return getHibernateTemplate().get(TicketHistory.class, id);
    }

    public List<TicketHistory> getTicketHistoriesByTicket(Ticket ticket) {
        // Sorting by id after createdDate gives a fixed order when two entries share a timestamp.
        return (List<TicketHistory>) getHibernateTemplate().findByNamedParam(
                "from TicketHistory h where h.ticket = :ticket order by h.createdDate, h.id", "ticket", ticket);
    }

    /**
     * Event entries are the ones no user wrote: the application records them itself.
     */
    public List<TicketHistory> getTicketHistoriesByTicket(Ticket ticket, boolean eventsOnly) {
        // With eventsOnly false this delegates to the one-argument overload, so both paths return
        // the same rows in the same order.
        if (!eventsOnly) {
            return getTicketHistoriesByTicket(ticket);
        }
        return (List<TicketHistory>) getHibernateTemplate().findByNamedParam(
                "from TicketHistory h where h.ticket = :ticket and h.user is null order by h.createdDate, h.id",
                "ticket", ticket);
    }

    public List<TicketHistory> getEventTicketHistoriesByUser(User currentUser) {
        // Matches entries with no user on tickets whose contact is the given user, newest first,
        // with id descending breaking ties.
        return (List<TicketHistory>) getHibernateTemplate().findByNamedParam(
                "from TicketHistory h where h.user is null and h.ticket.contact = :user " +
                        "order by h.createdDate desc, h.id desc", "user", currentUser);
    }

    public ScrollableResults getAllTicketHistoryByGroupId(Integer groupId) {
        // The rows are streamed from the current session rather than loaded as a list, so the
        // caller must read and close the cursor while that session is still open; id order lets a
        // reader resume or report progress.
        return getSessionFactory().getCurrentSession()
                .createQuery("from TicketHistory h where h.ticket.group.id = :groupId order by h.id")
                .setParameter("groupId", groupId)
                .scroll(ScrollMode.FORWARD_ONLY);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public void clear() {
        getHibernateTemplate().clear();
    }

    public int getHistoryCount(Integer id) {
        // Counts the same rows that getAllTicketHistoryByGroupId scrolls, since both filter on
        // h.ticket.group.id; intResult throws unless the query yields exactly one number.
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(h) from TicketHistory h where h.ticket.group.id = :groupId", "groupId", id));
    }
}

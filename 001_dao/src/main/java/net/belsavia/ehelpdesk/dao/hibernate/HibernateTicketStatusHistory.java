/*
 * Saves and deletes ticket status history entries, and lists one ticket's entries oldest first by
 * changed date, all through HibernateTemplate.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketStatusHistoryDao;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketStatusHistory;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketStatusHistory extends HibernateDaoSupport implements TicketStatusHistoryDao {

    public void save(TicketStatusHistory history) {
        getHibernateTemplate().saveOrUpdate(history);
    }

    public void delete(TicketStatusHistory history) {
        getHibernateTemplate().delete(history);
    }

    public List<TicketStatusHistory> findByTicket(Ticket ticket) {
        // Ascending order puts the earliest change first, so the last element is the most recent
        // change.
        return (List<TicketStatusHistory>) getHibernateTemplate().findByNamedParam("from TicketStatusHistory h where h.ticket = :ticket order by h.changedDate asc", "ticket", ticket);
    }
}

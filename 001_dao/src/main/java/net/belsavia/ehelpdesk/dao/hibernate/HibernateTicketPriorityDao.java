/*
 * Reads and writes ticket priorities through Spring's HibernateTemplate, so each call runs in the
 * Hibernate session and transaction that the template resolves. Lookups by id or by name return
 * the first matching row, or null when nothing matches. getUsageCount adds up references from four
 * other entity types, which tells a caller whether a priority is still referenced before it is
 * deleted.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketPriorityDao;
import net.belsavia.ehelpdesk.domain.TicketPriority;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketPriorityDao extends HibernateDaoSupport implements TicketPriorityDao {
    /**
     * A priority whose active flag is null counts as active here. Results sort by order, and
     * priorities with equal order sort by name.
     */
    public List<TicketPriority> getPriorities() {
        return (List<TicketPriority>) getHibernateTemplate().find("select tp from TicketPriority as tp where (tp.active is null or tp.active = true) order by tp.order, tp.name");
    }

    public TicketPriority getPriorityById(Integer id) {
        List<TicketPriority> priorities = (List<TicketPriority>) getHibernateTemplate().findByNamedParam("select tp from TicketPriority as tp where tp.id=:PRIORITYID", "PRIORITYID", id);
        // An empty result gives null rather than an exception.
        if (priorities.size() > 0) {
            return priorities.get(0);
        }
        return null;
    }

    public TicketPriority getPriorityByName(String name) {
        List<TicketPriority> priorities = (List<TicketPriority>) getHibernateTemplate().findByNamedParam("select tp from TicketPriority as tp where tp.name=:NAME", "NAME", name);
        // When several priorities share a name, the first row returned wins.
        if (priorities.size() > 0) {
            return priorities.get(0);
        }
        return null;
    }

    public void savePriority(TicketPriority priority) {
        getHibernateTemplate().saveOrUpdate(priority);
    }

    public void deletePriority(TicketPriority priority) {
        getHibernateTemplate().delete(priority);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * Each count query returns exactly one row, which intResult unwraps to an int. For example, 3
     * tickets, 1 schedule status, 0 templates and 2 email configs give 6, and only 0 means nothing
     * refers to the priority.
     */
    public int getUsageCount(TicketPriority ticketPriority) {
        int count = 0;
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(t) from Ticket t where t.priority = :tp", "tp", ticketPriority));
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(s) from ScheduleStatus s where :tp in elements(s.priorities)", "tp", ticketPriority));
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(p) from TicketTemplate p where p.priority = :tp", "tp", ticketPriority));
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(e) from EmailToTicketConfig e where e.ticketPriority = :tp", "tp", ticketPriority));
        return count;
    }
}

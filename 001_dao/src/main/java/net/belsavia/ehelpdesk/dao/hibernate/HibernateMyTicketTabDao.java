/*
 * Persists ticket tabs of type MyTicketTab through Spring's HibernateTemplate. It offers a
 * single-row get, save and delete, plus lookups by user, by ticket filter or over all tabs. Each
 * method is one template call, except saveAll, which repeats saveOrUpdate once per list element.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.MyTicketTabDao;
import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateMyTicketTabDao extends HibernateDaoSupport implements MyTicketTabDao {

    public MyTicketTab getById(Integer id) {
        // get returns null when no row has this id.
        return getHibernateTemplate().get(MyTicketTab.class, id);
    }

    public List<MyTicketTab> getByUser(User user) {
        // Orders by the tab's order property, with id breaking ties between tabs of equal order.
        return (List<MyTicketTab>) getHibernateTemplate().findByNamedParam(
                "from MyTicketTab m where m.user = :user order by m.order, m.id", "user", user);
    }

    public List<MyTicketTab> getAllTabs() {
        return (List<MyTicketTab>) getHibernateTemplate().find("from MyTicketTab m order by m.id");
    }

    public void save(MyTicketTab myTicketTab) {
        getHibernateTemplate().saveOrUpdate(myTicketTab);
    }

    public void delete(MyTicketTab myTicketTab) {
        getHibernateTemplate().delete(myTicketTab);
    }

    public void saveAll(List<MyTicketTab> list) {
        // An empty list writes nothing. A failing element stops the loop, and the elements before
        // it have already been passed to saveOrUpdate.
        for (MyTicketTab myTicketTab : list) {
            getHibernateTemplate().saveOrUpdate(myTicketTab);
        }
    }

    public List<MyTicketTab> getByTicketFilter(TicketFilter filter) {
        return (List<MyTicketTab>) getHibernateTemplate().findByNamedParam(
                "from MyTicketTab m where m.ticketFilter = :filter order by m.id", "filter", filter);
    }
}

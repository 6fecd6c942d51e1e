/*
 * Lists, loads, saves and deletes dashboard widgets through HibernateTemplate, and finds the
 * widgets bound to a given ticket filter.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.WidgetDao;
import net.belsavia.ehelpdesk.domain.dashboard.Widget;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateWidgetDao extends HibernateDaoSupport implements WidgetDao {

    public List<Widget> getAll() {
        return (List<Widget>) getHibernateTemplate().find("from Widget w");
    }

    public Widget getById(Integer id) {
        // get returns null when no widget has this id, rather than throwing.
        return getHibernateTemplate().get(Widget.class, id);
    }

    public void save(Widget widget) {
        getHibernateTemplate().saveOrUpdate(widget);
    }

    public void delete(Widget widget) {
        getHibernateTemplate().delete(widget);
    }

    public List<Widget> getByTicketFilter(TicketFilter filter) {
        // Returns every widget that references the filter, in no defined order, and an empty list
        // when none does.
        return (List<Widget>) getHibernateTemplate().findByNamedParam("from Widget w where w.ticketFilter = :tf", "tf", filter);
    }
}

/*
 * Stores, removes and lists Dashboard entities through the inherited HibernateTemplate; flush
 * pushes pending saves and deletes to the database within the current session.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.DashboardDao;
import net.belsavia.ehelpdesk.domain.dashboard.Dashboard;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateDashboardDao extends HibernateDaoSupport implements DashboardDao {

    public List<Dashboard> getAll() {
        // Sorted by name so lists come back alphabetically.
        return (List<Dashboard>) getHibernateTemplate().find("from Dashboard d order by d.name");
    }

    public Dashboard getById(Integer id) {
        // Returns null when no row has this id.
        return getHibernateTemplate().get(Dashboard.class, id);
    }

    public void save(Dashboard dashboard) {
        getHibernateTemplate().saveOrUpdate(dashboard);
    }

    public void delete(Dashboard dashboard) {
        getHibernateTemplate().delete(dashboard);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }
}

/*
 * Stores ticket template masters, lists all or only the public ones, counts templates per group,
 * and exposes flush and clear on the underlying session. clear detaches every loaded entity and
 * drops unflushed changes, so flush must come first when pending saves or deletes should reach the
 * database.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TemplateMasterDao;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTemplateMasterDao extends HibernateDaoSupport implements TemplateMasterDao {
    public List<TicketTemplateMaster> getAll() {
        // No ordering, unlike getAllPublic.
        return (List<TicketTemplateMaster>) getHibernateTemplate().find("from TicketTemplateMaster ttm");
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public TicketTemplateMaster getById(Integer id) {
        return getHibernateTemplate().get(TicketTemplateMaster.class, id);
    }

    public void save(TicketTemplateMaster master) {
        getHibernateTemplate().saveOrUpdate(master);
    }

    public void delete(TicketTemplateMaster master) {
        getHibernateTemplate().delete(master);
    }

    public List<TicketTemplateMaster> getAllPublic() {
        // Public means privified is false; results are sorted by name.
        return (List<TicketTemplateMaster>) getHibernateTemplate().find("from TicketTemplateMaster t " +
                "where t.privified = false order by t.name");
    }

    public int getCountByGroup(Group group) {
        // The group is bound as an entity, so the comparison is by its identifier; count(*) yields
        // the single row that intResult requires.
        return DataAccessUtils.intResult(getHibernateTemplate()
                .findByNamedParam("select count(*) from TicketTemplateMaster as t where t.group = :group", "group", group));
    }

    public void clear() {
        getHibernateTemplate().clear();
    }
}

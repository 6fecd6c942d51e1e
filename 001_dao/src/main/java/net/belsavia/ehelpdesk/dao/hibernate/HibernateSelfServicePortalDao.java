/*
 * Manages self-service portals: listing them by name, saving, deleting, lookup by id or name,
 * counting, and checking whether a name is already taken by another portal. Counts go through
 * DataAccessUtils.intResult, which expects exactly one numeric row, as a count query returns.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.SelfServicePortalDao;
import net.belsavia.ehelpdesk.domain.SelfServicePortal;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateSelfServicePortalDao extends HibernateDaoSupport implements SelfServicePortalDao {
	public List<SelfServicePortal> getSelfServicePortals() {
		// getAll runs the same name-ordered query.
		return (List<SelfServicePortal>) getHibernateTemplate().find("from SelfServicePortal as s order by s.name asc");
	}

    public void saveSelfServicePortal(SelfServicePortal selfServicePortal) {
        getHibernateTemplate().saveOrUpdate(selfServicePortal);
    }

    public void deleteSelfServicePortal(SelfServicePortal selfServicePortal) {
        getHibernateTemplate().delete(selfServicePortal);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public SelfServicePortal getById(int id) {
        return getHibernateTemplate().get(SelfServicePortal.class, id);
    }

	public boolean hasDuplicateSSPName(SelfServicePortal selfServicePortal) {
		// A new portal has no id, so -1 is compared instead, since a null comparison in SQL
		// matches nothing.
		Integer id = Integer.valueOf("-1");
		if(selfServicePortal.getId() != null)
			id = selfServicePortal.getId();

		// Example: saving a new portal named Help while one stored row is named Help gives count
		// 1, so true.
		int count = DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
				"select count(s) from SelfServicePortal as s where s.id != :sspId and s.name = :sspName",
				new String[]{"sspId", "sspName"},
				new Object[]{id, selfServicePortal.getName()}));

		return count > 0;
	}

    public SelfServicePortal getByName(String name) {
        List<SelfServicePortal> sspList = (List<SelfServicePortal>) getHibernateTemplate()
                .findByNamedParam("select ssp from SelfServicePortal as ssp where ssp.name=:NAME", "NAME", name);
        // Zero or several matches both give null, so a duplicated name yields no portal.
        if (sspList.size() == 1){
            return sspList.get(0);
        } else {
            return null;
        }
    }

    public List<SelfServicePortal> getAll() {
        return (List<SelfServicePortal>) getHibernateTemplate().find("from SelfServicePortal s order by s.name");
    }

    public Integer getSSPCount() {
        // count returns a Long; intResult converts it to int, which is then boxed to Integer.
        return DataAccessUtils.intResult(getHibernateTemplate().find(
                        "select count(s) from SelfServicePortal as s "));
    }
}

/*
 * Manages self-service portal headings: listing by title, saving, deleting, lookup by id and a
 * check for another heading with the same title. The title check counts other rows, excluding the
 * heading's own id, and reports a clash when that count is positive.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.SelfServicePortalHeadingDao;
import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateSelfServicePortalHeadingDao extends HibernateDaoSupport implements SelfServicePortalHeadingDao {
	public List<SelfServicePortalHeading> getSelfServicePortalHeadings() {
		// getAll runs the same title-ordered query.
		return (List<SelfServicePortalHeading>) getHibernateTemplate().find("from SelfServicePortalHeading as s order by s.title asc");
	}

    public void saveSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading) {
        getHibernateTemplate().saveOrUpdate(selfServicePortalHeading);
    }

    public void deleteSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading) {
        getHibernateTemplate().delete(selfServicePortalHeading);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public SelfServicePortalHeading getById(int id) {
        return getHibernateTemplate().get(SelfServicePortalHeading.class, id);
    }

    public List<SelfServicePortalHeading> getAll() {
        return (List<SelfServicePortalHeading>) getHibernateTemplate().find("from SelfServicePortalHeading s order by s.title");
    }

	public boolean hasDuplicateSSPHeadingTitle(SelfServicePortalHeading selfServicePortalHeading) {		Integer id = Integer.valueOf("-1");
		// Only a saved heading replaces the -1 default; a new heading keeps -1 so the != test
		// still matches rows, as comparing to null in SQL matches nothing.
		if(selfServicePortalHeading.getId() != null)
			id = selfServicePortalHeading.getId();

		// Example: editing heading 7 titled FAQ while heading 9 is also titled FAQ gives count 1,
		// so true; if only heading 7 has that title, count is 0.
		int count = DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
				"select count(s) from SelfServicePortalHeading as s where s.id != :sspId and s.title = :headingTitle",
				new String[]{"sspId", "headingTitle"},
				new Object[]{id, selfServicePortalHeading.getTitle()}));

		return count > 0;
	}
}

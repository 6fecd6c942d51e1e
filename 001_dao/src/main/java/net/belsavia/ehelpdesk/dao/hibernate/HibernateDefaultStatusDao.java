/*
 * Inserts a DefaultStatus using the session bound to the current thread.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.DefaultStatusDao;
import net.belsavia.ehelpdesk.domain.DefaultStatus;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateDefaultStatusDao extends HibernateDaoSupport implements DefaultStatusDao {

    public void saveDefaultStatus(DefaultStatus defaultStatus) {
		// save always inserts, unlike saveOrUpdate, and getCurrentSession needs a session already
		// bound to the running thread.
		getHibernateTemplate().getSessionFactory().getCurrentSession().save(defaultStatus);
	}

}

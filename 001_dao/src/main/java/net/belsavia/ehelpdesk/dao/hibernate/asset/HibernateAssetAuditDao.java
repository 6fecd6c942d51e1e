/*
 * Saves or updates any entity passed in by running the save inside a HibernateTemplate callback.
 * It also holds the Hibernate properties set by its configuration.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.Properties;

import net.belsavia.ehelpdesk.dao.asset.AssetAuditDao;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate4.HibernateCallback;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetAuditDao extends HibernateDaoSupport implements AssetAuditDao {
	private Properties hibernateProperties;

	public void saveOrUpdate(Object o) {
		/* Save through the session directly, without the template's write-operation check */
		final Object entity = o;
		// execute opens or reuses the session and translates a HibernateException into Spring's
		// DataAccessException hierarchy.
		getHibernateTemplate().execute(new HibernateCallback<Object>() {
			public Object doInHibernate(Session session) throws HibernateException {
				session.saveOrUpdate(entity);
				// The callback has nothing to hand back, so it yields null.
				return null;
			}
		});
	}

	public void setHibernateProperties(Properties hibernateProperties) {
		this.hibernateProperties = hibernateProperties;
	}
}

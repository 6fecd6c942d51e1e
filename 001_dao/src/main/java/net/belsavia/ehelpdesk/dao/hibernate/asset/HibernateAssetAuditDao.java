package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.Properties;

import net.belsavia.ehelpdesk.dao.asset.AssetAuditDao;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetAuditDao extends HibernateDaoSupport implements AssetAuditDao {
	private Properties hibernateProperties;

	public void saveOrUpdate(Object o) {
		/* Turn off the write-operation check for this save, then turn it back on */
		getHibernateTemplate().setCheckWriteOperations(false);
		getHibernateTemplate().saveOrUpdate(o);
		getHibernateTemplate().setCheckWriteOperations(true);
	}

	public void setHibernateProperties(Properties hibernateProperties) {
		this.hibernateProperties = hibernateProperties;
	}
}

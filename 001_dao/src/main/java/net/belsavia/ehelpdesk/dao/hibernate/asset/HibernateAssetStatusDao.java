/*
 * Manages asset statuses through HibernateTemplate: listing all of them, lookup by id or by name,
 * saving, deleting and flushing pending changes.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetStatusDao;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetStatusDao extends HibernateDaoSupport implements AssetStatusDao {

	public List<AssetStatus> getAllAssetStatuses() {
		// Returns every status with no ordering.
		return (List<AssetStatus>) getHibernateTemplate().find("from AssetStatus assetStatus");
	}

	/**
	 * get yields null for an unknown id.
	 */
	public AssetStatus getById(Integer assetStatusId) {
		return getHibernateTemplate().get(AssetStatus.class, assetStatusId);
	}

	public AssetStatus getByName(String name) {
		List<AssetStatus> list = (List<AssetStatus>) getHibernateTemplate().findByNamedParam(
				"from AssetStatus ass where ass.name=:NAME", "NAME", name);
		
		// The first row wins when names repeat, and no match gives null.
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}
	
	public void saveAssetStatus(AssetStatus assetStatus) {
		getHibernateTemplate().saveOrUpdate(assetStatus);
	}

	public void deleteAssetStatus(AssetStatus assetStatus) {
		getHibernateTemplate().delete(assetStatus);
	}

	public void flush() {
		getHibernateTemplate().flush();
	}
}

/*
 * Manages asset types through HibernateTemplate: lookup by id or by name, listing all of them,
 * saving, deleting and flushing pending changes.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetTypeDao;
import net.belsavia.ehelpdesk.domain.asset.AssetType;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetTypeDao extends HibernateDaoSupport implements AssetTypeDao {

	public AssetType getById(Integer id) {
		// get yields null for an unknown id.
		return getHibernateTemplate().get(AssetType.class, id);
	}
	
	public AssetType getByName(String name) {	
		List<AssetType> list = (List<AssetType>) getHibernateTemplate().findByNamedParam(
			"from AssetType at where at.name = :NAME", 
			"NAME", name);
		
		// The first row wins when names repeat, and no match gives null.
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	public List<AssetType> getAllAssetTypes() {
		// Returns every type with no ordering.
		return (List<AssetType>) getHibernateTemplate().find("from AssetType at");
	}

	public void saveAssetType(AssetType assetType) {
		getHibernateTemplate().saveOrUpdate(assetType);
	}

	public void deleteAssetType(AssetType assetType) {
		getHibernateTemplate().delete(assetType);
		
	}

	/**
	 * Forces pending writes out now, so database errors show up at this call.
	 */
	public void flush() {
		getHibernateTemplate().flush();
	}
}

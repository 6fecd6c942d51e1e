/*
 * Manages asset field groups through HibernateTemplate: lookup by id, by name or by asset type,
 * plus listing, saving, deleting and flushing.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetFieldGroupDao;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetFieldGroupDao extends HibernateDaoSupport implements AssetFieldGroupDao {

	public AssetFieldGroup getById(Integer id) {
		return getHibernateTemplate().get(AssetFieldGroup.class, id);
	}
	
	public List<AssetFieldGroup> getByAssetType(AssetType assetType) {
		// member of tests the group's assetTypes collection, so a group linked to several types is
		// returned for each of those types.
		return (List<AssetFieldGroup>) getHibernateTemplate().findByNamedParam(
			"from AssetFieldGroup afg where :ASSETTYPE member of afg.assetTypes",
			"ASSETTYPE", assetType);
	}

	public void saveAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
		getHibernateTemplate().saveOrUpdate(assetFieldGroup);
	}

	public void deleteAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
		getHibernateTemplate().delete(assetFieldGroup);
	}

	public List<AssetFieldGroup> getAllAssetFieldGroups() {
		return (List<AssetFieldGroup>) getHibernateTemplate().find("from AssetFieldGroup afg");
	}

	/**
	 * flush pushes pending saves and deletes to the database now, so constraint errors surface at
	 * this call rather than at commit.
	 */
	public void flush() {
		getHibernateTemplate().flush();
	}
	
	public AssetFieldGroup getByName(String name) {
		List<AssetFieldGroup> l; 
		l = (List<AssetFieldGroup>) getHibernateTemplate().findByNamedParam(
				"from AssetFieldGroup afg where afg.name = :NAME",
				"NAME", name);

		// When several groups share a name, the first row returned wins, and no match gives null.
		return l.size() > 0 ? l.get(0) : null;
	}
}

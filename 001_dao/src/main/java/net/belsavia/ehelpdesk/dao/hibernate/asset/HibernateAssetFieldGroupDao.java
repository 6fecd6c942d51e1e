package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetFieldGroupDao;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetFieldGroupDao extends HibernateDaoSupport implements AssetFieldGroupDao {

	public AssetFieldGroup getById(Integer id) {
		return (AssetFieldGroup) getHibernateTemplate().get(AssetFieldGroup.class, id);
	}
	
	public List<AssetFieldGroup> getByAssetType(AssetType assetType) {
		return getHibernateTemplate().findByNamedParam(
			"from AssetFieldGroup afg where afg.assetType = :ASSETTYPE",
			"ASSETTYPE", assetType);
	}

	public void saveAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
		getHibernateTemplate().saveOrUpdate(assetFieldGroup);
	}

	public void deleteAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
		getHibernateTemplate().delete(assetFieldGroup);
	}

	public List<AssetFieldGroup> getAllAssetFieldGroups() {
		return getHibernateTemplate().find("from AssetFieldGroup afg");
	}

	public void flush() {
		getHibernateTemplate().flush();
	}
	
	public AssetFieldGroup getByName(String name) {
		List<AssetFieldGroup> l; 
		l = getHibernateTemplate().findByNamedParam(
				"from AssetFieldGroup afg where afg.name = :NAME",
				"NAME", name);

		return l.size() > 0 ? l.get(0) : null;
	}
}

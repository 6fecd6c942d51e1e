/*
 * Manages asset custom field definitions through HibernateTemplate: lookup by id, name or field
 * group, plus save, delete and flush. getCustomFieldValue finds the one value an asset holds for a
 * field. The value count and the distinct-name listing answer questions across all fields, such as
 * whether a field still has stored values.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetCustomFieldDao;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssetCustomFieldDao extends HibernateDaoSupport implements AssetCustomFieldDao {

	
	public AssetCustomField getById(Integer id) {
		return getHibernateTemplate().get(AssetCustomField.class, id);
	}

	public List<AssetCustomField> getAll() {
		// loadAll returns every row, with no filter and no ordering.
		return getHibernateTemplate().loadAll(AssetCustomField.class);
	}
	
	public List<AssetCustomField> getByAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
		// The match is on the field's own group reference, so the result is an empty list when the
		// group has no fields.
		return (List<AssetCustomField>) getHibernateTemplate().findByNamedParam(			
			"from AssetCustomField acf where acf.fieldGroup = :ASSETFIELDGROUP", 
			"ASSETFIELDGROUP", assetFieldGroup);
	}

	public void saveAssetCustomField(AssetCustomField assetCustomField) {
        getHibernateTemplate().saveOrUpdate(assetCustomField);		
	}

	public void deleteAssetCustomField(AssetCustomField assetCustomField) {
		getHibernateTemplate().delete(assetCustomField);
	}
    
    public AssetCustomField getByName(String name) {
        List<AssetCustomField> l;
        l = (List<AssetCustomField>) getHibernateTemplate().findByNamedParam(
            "from AssetCustomField acf where acf.name = :NAME",
            "NAME", name);
        // When several fields share a name, the first row returned wins, and no match gives null.
        return l.size() > 0 ? l.get(0) : null;
    }

	public void flush() {
		getHibernateTemplate().flush();
	}

	public AssetCustomFieldValue getCustomFieldValue(Asset asset, AssetCustomField assetCustomField) {
		// singleResult returns null when the asset has no value for the field. It throws
		// IncorrectResultSizeDataAccessException if more than one distinct value matches.
		return (AssetCustomFieldValue) DataAccessUtils.singleResult(
				getHibernateTemplate()
				.findByNamedParam("from AssetCustomFieldValue acfl where acfl.asset = :asset"
						+ " and acfl.customField = :customField", 
						new String[]{"asset", "customField"}, new Object[]{asset, assetCustomField}));
	}

	public int getCustomFieldValueCountByCustomField(AssetCustomField assetCustomField) {
		// intResult unwraps the single count row, and 0 means no asset holds a value for this
		// field.
		return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(v) from AssetCustomFieldValue v where v.customField = :customField",
			"customField", assetCustomField));
	}

	public List<String> getAllDistinctAssetCustomFieldNames() {
		// distinct collapses fields that share a name, so two fields with the same name yield one
		// string.
		return (List<String>) getHibernateTemplate().find("select distinct cf.name from AssetCustomField as cf");
	}
}

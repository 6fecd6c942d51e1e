/*
 * Declares storage for asset custom fields, looked up by id, name or field group, and for the
 * values a field holds on an asset, including a count of values per field and the list of distinct
 * field names; flush pushes pending changes out.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;

public interface AssetCustomFieldDao {

	public AssetCustomField getById(Integer id);

	public List<AssetCustomField> getAll();

	public List<AssetCustomField> getByAssetFieldGroup(AssetFieldGroup assetFieldGroup);
	
	public void saveAssetCustomField(AssetCustomField assetCustomField);
	
	public void deleteAssetCustomField(AssetCustomField assetCustomField);
	
	public AssetCustomField getByName(String name);
    
    public void flush();

    public AssetCustomFieldValue getCustomFieldValue(Asset asset, AssetCustomField customField);

    public int getCustomFieldValueCountByCustomField(AssetCustomField assetCustomField);

    public List<String> getAllDistinctAssetCustomFieldNames();
	
}

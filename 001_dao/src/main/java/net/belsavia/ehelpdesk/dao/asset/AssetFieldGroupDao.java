/*
 * Declares storage for asset field groups, listed per asset type or in full, fetched by id or
 * name, saved, deleted, and flushed to push pending changes.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;

public interface AssetFieldGroupDao {

	public AssetFieldGroup getById(Integer id);

    public List<AssetFieldGroup> getByAssetType(AssetType assetType);

	public void saveAssetFieldGroup(AssetFieldGroup assetFieldGroup);
	
	public void deleteAssetFieldGroup(AssetFieldGroup assetFieldGroup);
    
    public List<AssetFieldGroup> getAllAssetFieldGroups();
    
    public void flush();

    public AssetFieldGroup getByName(String name);
}

/*
 * Declares lookup by id or name, listing, saving and deleting of asset types, plus a flush of
 * pending changes.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetType;

public interface AssetTypeDao {

	public AssetType getById(Integer id);

	public AssetType getByName(String name);
	
	public List<AssetType> getAllAssetTypes();

	public void saveAssetType(AssetType assetType);
	
	public void deleteAssetType(AssetType assetType);

    public void flush();
	
}

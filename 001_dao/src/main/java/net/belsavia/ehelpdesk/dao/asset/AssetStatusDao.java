/*
 * Declares listing, lookup by id or name, saving and deleting of asset statuses, plus a flush of
 * pending changes.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetStatus;

public interface AssetStatusDao {

	public List<AssetStatus> getAllAssetStatuses();
	
	public AssetStatus getById(Integer id);
	
	public AssetStatus getByName(String name);
	
	public void saveAssetStatus(AssetStatus assetStatus);
	
	public void deleteAssetStatus(AssetStatus assetStatus);
	
	public void flush();
	
}

/*
 * Contract for AssetType records: look them up by id or name, list them all, save, delete and
 * flush them. getUndeletableAssetTypes returns a separate list.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetType;

public interface AssetTypeService {

    public abstract AssetType getById(Integer id);

    public abstract AssetType getByName(String name);

    public abstract List<AssetType> getAllAssetTypes();
    
    public abstract List<AssetType> getUndeletableAssetTypes();

    public abstract void saveAssetType(AssetType assetType);

    public abstract void deleteAssetType(AssetType assetType);

    public void flush();
}

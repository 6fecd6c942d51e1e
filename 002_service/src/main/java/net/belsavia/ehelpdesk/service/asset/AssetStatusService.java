/*
 * Contract for AssetStatus records: look them up by id or name, list them all, save, delete and
 * flush them. getUndeletableStatus returns a separate list.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetStatus;

public interface AssetStatusService {

    public abstract AssetStatus getById(Integer id);

    public abstract AssetStatus getByName(String name);

    public abstract List<AssetStatus> getAllAssetStatuses();
    
    public abstract List<AssetStatus> getUndeletableStatus();

    public abstract void saveAssetStatus(AssetStatus assetStatus);

    public abstract void deleteAssetStatus(AssetStatus assetStatus);

    public void flush();
}

/*
 * Contract for AssetFieldGroup records: look them up by id, by name or by AssetType, list them
 * all, save and delete them. A flush() is declared apart from the write methods.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;

public interface AssetFieldGroupService {

    public abstract AssetFieldGroup getById(Integer id);

    public abstract List<AssetFieldGroup> getByAssetType(AssetType assetType);

    public abstract void saveAssetFieldGroup(AssetFieldGroup assetFieldGroup);

    public abstract void deleteAssetFieldGroup(AssetFieldGroup assetFieldGroup);
    
    public abstract List<AssetFieldGroup> getAllAssetFieldGroups();

    public void flush();

    public abstract AssetFieldGroup getByName(String name);
}

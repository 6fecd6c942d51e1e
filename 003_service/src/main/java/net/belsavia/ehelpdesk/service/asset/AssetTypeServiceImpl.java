/*
 * Handles asset types using three DAOs: the type DAO stores types, the asset DAO reports which
 * types are in use, and the field group DAO is used to unlink a type from groups before it is
 * deleted. Only deletion does more than forward a call, and it does not consult the in-use list
 * itself.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetDao;
import net.belsavia.ehelpdesk.dao.asset.AssetFieldGroupDao;
import net.belsavia.ehelpdesk.dao.asset.AssetTypeDao;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;

public class AssetTypeServiceImpl implements AssetTypeService {

    private AssetTypeDao assetTypeDao;
    private AssetFieldGroupDao assetFieldGroupDao;
    private AssetDao assetDao;

    public AssetType getById(Integer id) {
        return assetTypeDao.getById(id);
    }

    public AssetType getByName(String name) {
        return assetTypeDao.getByName(name);
    }

    public List<AssetType> getAllAssetTypes() {
        return assetTypeDao.getAllAssetTypes();
    }

    /**
     * The asset types that assets still use; these cannot be deleted.
     */
    public List<AssetType> getUndeletableAssetTypes() {
        return assetDao.getUniqueTypes();
    }

    public void saveAssetType(AssetType assetType) {
        assetTypeDao.saveAssetType(assetType);
    }

    /**
     * Detaches the type from the field groups that list it (the groups own that association),
     * then deletes it.
     */
    public void deleteAssetType(AssetType assetType) {
        for (AssetFieldGroup fieldGroup : assetFieldGroupDao.getByAssetType(assetType)) {
            // Collection.remove matches the type by equals. Each changed group is saved before the
            // type is deleted.
            fieldGroup.getAssetTypes().remove(assetType);
            assetFieldGroupDao.saveAssetFieldGroup(fieldGroup);
        }
        assetTypeDao.deleteAssetType(assetType);
    }

    public void flush() {
        assetTypeDao.flush();
    }

    public void setAssetTypeDao(AssetTypeDao assetTypeDao) {
        this.assetTypeDao = assetTypeDao;
    }

    public void setAssetFieldGroupDao(AssetFieldGroupDao assetFieldGroupDao) {
        this.assetFieldGroupDao = assetFieldGroupDao;
    }

    public void setAssetDao(AssetDao assetDao) {
        this.assetDao = assetDao;
    }
}

/*
 * Manages asset field groups through their DAO. Deletion is the one step that spans two DAOs:
 * custom fields in the group are unhooked and saved before the group itself is removed. The other
 * calls are direct pass-throughs, and lookups by type, name or id return what the DAO finds.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetCustomFieldDao;
import net.belsavia.ehelpdesk.dao.asset.AssetFieldGroupDao;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;

public class AssetFieldGroupServiceImpl implements AssetFieldGroupService {

    private AssetFieldGroupDao assetFieldGroupDao;
    /**
     * Used only by deletion, to find and update the group's custom fields.
     */
    private AssetCustomFieldDao assetCustomFieldDao;

    public AssetFieldGroup getById(Integer id) {
        return assetFieldGroupDao.getById(id);
    }

    public List<AssetFieldGroup> getByAssetType(AssetType assetType) {
        return assetFieldGroupDao.getByAssetType(assetType);
    }

    public void saveAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
        assetFieldGroupDao.saveAssetFieldGroup(assetFieldGroup);
    }

    /**
     * Deletes the group. Its custom fields, and the values assets hold for them, are kept
     * without a group.
     */
    public void deleteAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
        // Each field is saved without its group before the group goes, so none still refers to it
        // at the moment it is deleted.
        for (AssetCustomField customField : assetCustomFieldDao.getByAssetFieldGroup(assetFieldGroup)) {
            customField.setFieldGroup(null);
            assetCustomFieldDao.saveAssetCustomField(customField);
        }
        assetFieldGroupDao.deleteAssetFieldGroup(assetFieldGroup);
    }

    public List<AssetFieldGroup> getAllAssetFieldGroups() {
        return assetFieldGroupDao.getAllAssetFieldGroups();
    }

    public void flush() {
        assetFieldGroupDao.flush();
    }

    public AssetFieldGroup getByName(String name) {
        return assetFieldGroupDao.getByName(name);
    }

    public void setAssetFieldGroupDao(AssetFieldGroupDao assetFieldGroupDao) {
        this.assetFieldGroupDao = assetFieldGroupDao;
    }

    public void setAssetCustomFieldDao(AssetCustomFieldDao assetCustomFieldDao) {
        this.assetCustomFieldDao = assetCustomFieldDao;
    }
}

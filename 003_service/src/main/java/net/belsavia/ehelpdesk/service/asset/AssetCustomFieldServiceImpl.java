/*
 * Gives the rest of the service layer access to asset custom fields, passing almost every call
 * straight to the custom field DAO. Saving first links each option back to its field. The name
 * check reuses the lookup by name, and flush forwards to the DAO's flush.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetCustomFieldDao;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldOption;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;

public class AssetCustomFieldServiceImpl implements AssetCustomFieldService {

    /**
     * The single DAO every method delegates to; it must be set through the setter before any call.
     */
    private AssetCustomFieldDao assetCustomFieldDao;

    public AssetCustomField getById(Integer id) {
        return assetCustomFieldDao.getById(id);
    }

    public List<AssetCustomField> getAll() {
        return assetCustomFieldDao.getAll();
    }

    public List<AssetCustomField> getByAssetFieldGroup(AssetFieldGroup assetFieldGroup) {
        return assetCustomFieldDao.getByAssetFieldGroup(assetFieldGroup);
    }

    /**
     * Saves the field with its options; each option is pointed at the field first, as options
     * received as JSON come without that back-reference.
     */
    public void saveAssetCustomField(AssetCustomField assetCustomField) {
        // The field must carry a non-null option collection; an empty one just saves the field by
        // itself.
        for (AssetCustomFieldOption option : assetCustomField.getCustomFieldOptions()) {
            option.setCustomField(assetCustomField);
        }
        assetCustomFieldDao.saveAssetCustomField(assetCustomField);
    }

    public void deleteAssetCustomField(AssetCustomField assetCustomField) {
        assetCustomFieldDao.deleteAssetCustomField(assetCustomField);
    }

    public AssetCustomField getByName(String name) {
        return assetCustomFieldDao.getByName(name);
    }

    public void flush() {
        assetCustomFieldDao.flush();
    }

    /**
     * Returns whatever the DAO finds for this asset and field pair; what comes back when no value
     * exists is up to the DAO.
     */
    public AssetCustomFieldValue getCustomFieldValue(Asset asset, AssetCustomField customField) {
        return assetCustomFieldDao.getCustomFieldValue(asset, customField);
    }

    /**
     * The number of values assets hold for the field; a field with values cannot be deleted.
     */
    public int getCustomFieldValueCountByCustomField(AssetCustomField assetCustomField) {
        return assetCustomFieldDao.getCustomFieldValueCountByCustomField(assetCustomField);
    }

    public boolean isAssetCustomFieldNameExisting(String name) {
        // Existence is judged only by getByName returning a non-null field, so it follows however
        // the DAO compares names.
        return assetCustomFieldDao.getByName(name) != null;
    }

    public void setAssetCustomFieldDao(AssetCustomFieldDao assetCustomFieldDao) {
        this.assetCustomFieldDao = assetCustomFieldDao;
    }
}

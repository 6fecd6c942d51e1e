/*
 * Contract for storing and finding AssetCustomField objects by id, by name or by AssetFieldGroup,
 * and for reading the AssetCustomFieldValue that an Asset holds for one field. Name existence and
 * value counts can be checked before a field is changed. flush() is declared apart from save and
 * delete.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;

public interface AssetCustomFieldService {

    public abstract AssetCustomField getById(Integer id);

    public abstract List<AssetCustomField> getAll();

    public abstract List<AssetCustomField> getByAssetFieldGroup(
            AssetFieldGroup assetFieldGroup);

    public abstract void saveAssetCustomField(AssetCustomField assetCustomField);

    public abstract void deleteAssetCustomField(AssetCustomField assetCustomField);

    public abstract AssetCustomField getByName(String name);

    public void flush();

    public AssetCustomFieldValue getCustomFieldValue(Asset asset, AssetCustomField customField);

    /**
     * Returns a primitive int count of the values tied to the given field, so the result can never
     * be null.
     */
    public abstract int getCustomFieldValueCountByCustomField(AssetCustomField assetCustomField);

    public abstract boolean isAssetCustomFieldNameExisting(String name);
}

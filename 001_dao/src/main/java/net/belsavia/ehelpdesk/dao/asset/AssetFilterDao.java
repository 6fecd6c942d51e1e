/*
 * Declares saved asset filters: listing all, public or one user's filters, lookup by id, save and
 * delete. Running a filter takes the current user alongside it and returns a count, a full list,
 * or a page bounded by start record, record count and order.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetFilter;

public interface AssetFilterDao {
    public List<AssetFilter> getAll();
    public List<AssetFilter> getAllPublic();
    public List<AssetFilter> getByUser(User user);
    public AssetFilter getById(Integer id);
    public void save(AssetFilter assetFilter);
    public void delete(AssetFilter assetFilter);
    public Integer getAssetCount(AssetFilter assetFilter, User currentUser);
    public List<Asset> getAssets(AssetFilter assetFilter, User currentUser);
    public List<Asset> getAssets(AssetFilter assetFilter, User currentUser,
                                   Integer startRecord, Integer recordCount,
                                   String orderBy);
}

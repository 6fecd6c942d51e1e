/*
 * Serves saved asset filters and the assets they match, forwarding calls to the filter DAO. Only
 * getPublicMinusUser has logic of its own: it filters the public list in memory by owner id.
 * Counting and listing assets pass the user along with the filter, and the paged variant adds a
 * start, a count and a sort column.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.AssetFilterDao;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetFilter;

public class AssetFilterServiceImpl implements AssetFilterService {

    private AssetFilterDao assetFilterDao;

    public List<AssetFilter> getAll() {
        return assetFilterDao.getAll();
    }

    public List<AssetFilter> getAllPublic() {
        return assetFilterDao.getAllPublic();
    }

    /**
     * The public filters owned by someone other than the user.
     */
    public List<AssetFilter> getPublicMinusUser(User user) {
        // A new list is built, so callers may change it without touching the list the DAO
        // returned.
        List<AssetFilter> assetFilters = new ArrayList<AssetFilter>();
        for (AssetFilter assetFilter : assetFilterDao.getAllPublic()) {
            // A filter is kept when either side is unknown: a public filter with no owner stays,
            // and a null user keeps every filter. Otherwise the ids are compared with equals. For
            // example, owner 7 and user 7 drop the filter, while owner 7 and user 9 keep it. The
            // owner's id must be non-null.
            if (assetFilter.getUser() == null || user == null || !assetFilter.getUser().getId().equals(user.getId())) {
                assetFilters.add(assetFilter);
            }
        }
        return assetFilters;
    }

    public List<AssetFilter> getByUser(User user) {
        return assetFilterDao.getByUser(user);
    }

    public AssetFilter getById(Integer id) {
        return assetFilterDao.getById(id);
    }

    public void save(AssetFilter assetFilter) {
        assetFilterDao.save(assetFilter);
    }

    public void delete(AssetFilter assetFilter) {
        assetFilterDao.delete(assetFilter);
    }

    public Integer getAssetCount(AssetFilter assetFilter, User user) {
        return assetFilterDao.getAssetCount(assetFilter, user);
    }

    public List<Asset> getAssets(AssetFilter assetFilter, User user) {
        return assetFilterDao.getAssets(assetFilter, user);
    }

    /**
     * One page of the filter's assets, sorted by the column given as query.
     */
    public List<Asset> getAssets(AssetFilter assetFilter, User user, Integer start, Integer count, String query) {
        return assetFilterDao.getAssets(assetFilter, user, start, count, query);
    }

    public void setAssetFilterDao(AssetFilterDao assetFilterDao) {
        this.assetFilterDao = assetFilterDao;
    }
}

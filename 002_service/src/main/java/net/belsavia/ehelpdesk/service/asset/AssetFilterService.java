/*
 * Contract for saved AssetFilter objects and for running them. Filters are listed all at once, as
 * public only, per User, or as public ones excluding a given User. A filter is then applied for a
 * given User to get either a count or a list of Asset.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetFilter;

public interface AssetFilterService {

    public abstract List<AssetFilter> getAll();

    public abstract List<AssetFilter> getAllPublic();

    public abstract List<AssetFilter> getPublicMinusUser(User user);

    public abstract List<AssetFilter> getByUser(User user);

    public abstract AssetFilter getById(Integer id);

    public abstract void save(AssetFilter assetFilter);

    public abstract void delete(AssetFilter assetFilter);
    
    public abstract Integer getAssetCount(AssetFilter assetFilter, User user);
    
    public abstract List<Asset> getAssets(AssetFilter assetFilter, User user);
    
    /**
     * Paged overload: start and count select a window of results and query adds a String term. The
     * two-argument form takes none of these.
     */
    public abstract List<Asset> getAssets(AssetFilter assetFilter, User user, Integer start, Integer count, String query);
    
}

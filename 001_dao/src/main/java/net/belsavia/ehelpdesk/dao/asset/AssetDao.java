/*
 * Declares asset persistence: paged and ordered listing, lookup by id or asset number, searches
 * through an AssetSearch object or a query string, distinct types, statuses and vendors, assets
 * carrying lease, warranty or acquisition dates, counts of assets per group, category or category
 * option, and paged access to accounting info. Saving and deleting take untyped objects, so the
 * same calls serve assets and related entities.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.common.utils.AssetSearch;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.asset.AccountingInfo;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

public interface AssetDao {
	
	public List<Asset> getAllAssets();
    
    public List<Asset> getAllAssetsWithLimit(Integer startRecord, Integer recordCount, String orderBy);
    
    public Integer getTotalAssets();
    
	public Asset getAssetById(Integer assetId);
	
	public void saveOrUpdate(Object o);

    public void delete(Object o);
	
	public List<Asset> searchAssets(AssetSearch assetSearch);
	
	public int getAssetCount(final String query);

	/**
	 * Takes the same query string as getAssetCount, plus a start offset, a page size and a map of
	 * order properties, so a count and a page can be built from one query.
	 */
	public List<Asset> searchAssets(final String query, final int start, 
			final int count, final Map<String, Boolean> orderProperties);
	
	public Asset getAssetByAssetNumber(String assetNumber);
	
	public List<AssetType> getUniqueTypes();
	
	public List<AssetStatus> getUniqueStatus();
	
	public List<Vendor> getUniqueVendors();
	
	public Asset getByAssetNumber(String assetNumber);
	
	public void flush();

    public List<Asset> getAssetsWithLeaseExpirationDate();

	public List<Asset> getAssetsWithWarrantyExpirationDate();
	
	public List<Asset> getAssetsWithAcquisitionDate();
    
    public int getCountByGroup(Group g);
    
    public int getCountByCategory(Category c);
    
    public int getCountByCategoryOption(CategoryOption co);

    public List<AccountingInfo> getAllAccountingInfo(int startIndex, int count);

    public void removeAssetAccountingInfoForeignKey();

    public int getAccountingInfoCount();

    public void deleteAccountingInfoList(List<AccountingInfo> ail);

    public List<Asset> getAssetsBySoftwareLicense(SoftwareLicense sl);
}

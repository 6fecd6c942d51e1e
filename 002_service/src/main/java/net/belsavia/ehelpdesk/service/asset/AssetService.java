/*
 * Main contract for Asset records: look them up by id or asset number, list them all or in
 * windows, search them by an AssetSearch object or by an option string, and get the distinct
 * AssetType, AssetStatus and Vendor values. It also counts assets per Group, Category and
 * CategoryOption, lists assets by date fields, reads and deletes AccountingInfo in pages, finds
 * assets by SoftwareLicense, and links assets to Ticket audits.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.common.utils.AssetSearch;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.asset.AccountingInfo;
import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.domain.utils.datatable.AssetView;
import net.belsavia.ehelpdesk.domain.utils.datatable.Page;
import net.belsavia.ehelpdesk.domain.utils.datatable.PagingRequest;

public interface AssetService {

    Asset getAssetById(Integer id);

    Asset getAssetByAssetNumber(String assetNumber);

    List<Asset> getAllAssets();

    List<Asset> getAllAssetsWithLimit(Integer start, Integer count, String query);
    
    Integer getTotalAssets();

    List<Asset> searchAsset(AssetSearch asset);

    /**
     * Takes the same searchOption string as the paged search below, so a total can be had for that
     * search.
     */
    int getAssetCount(String searchOption);

    /**
     * startIndex and itemsPerPage pick the page, and sortOrder maps String keys to Boolean flags.
     */
    List<Asset> searchAsset(String searchOption, int startIndex, int itemsPerPage, Map<String, Boolean> sortOrder);

    List<AssetType> getUniqueTypes();

    List<AssetStatus> getUniqueStatus();

    List<Vendor> getUniqueVendors();

    void saveAsset(Asset asset);

    void deleteAsset(Asset asset);

    Asset getByAssetNumber(String assetNumber);

    void flush();

    List<Asset> getAssetsWithLeaseExpirationDate();
    List<Asset> getAssetsWithWarrantyExpirationDate();
    List<Asset> getAssetsWithAcquisitionDate();
    int getCountByGroup(Group group);
    int getCountByCategory(Category category);
    int getCountByCategoryOption(CategoryOption categoryOption);

	/**
	 * Paged read of AccountingInfo. getAccountingInfoCount gives the total to page against.
	 */
	List<AccountingInfo> getAllAccountingInfo(int startIndex, int itemsPerPage);
	int getAccountingInfoCount();

	void deleteAccountingInfoList(List<AccountingInfo> accountingInfoList);

	List<Asset> getAssetsBySoftwareLicense( SoftwareLicense softwareLicense );

	void initializeAuditList(Asset asset);

    /**
     * The acting User and the Date are passed in, so the caller supplies the timestamp used for
     * the audit.
     */
    void auditAssociatedTickets(Ticket ticket, User loggedUser, Date now);

    /**
     * Takes a PagingRequest and returns one Page of AssetView rows.
     */
    public abstract Page<AssetView> getAssetDatatable(PagingRequest request);
}

/*
 * Manages vendors through the vendor DAO and works out which vendors are still in use by merging
 * the vendor lists from the asset and software license DAOs. Deletion goes straight to the vendor
 * DAO without looking at that merged list.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.asset.AssetDao;
import net.belsavia.ehelpdesk.dao.asset.SoftwareLicenseDao;
import net.belsavia.ehelpdesk.dao.asset.VendorDao;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

public class VendorServiceImpl implements VendorService {

    private VendorDao vendorDao;
    private AssetDao assetDao;
    private SoftwareLicenseDao softwareLicenseDao;

    public Vendor getById(Integer id) {
        return vendorDao.getById(id);
    }

    public Vendor getByName(String name) {
        return vendorDao.getByName(name);
    }

    public List<Vendor> getAllVendors() {
        return vendorDao.getAllVendors();
    }

    /**
     * The vendors still named by an asset or a software license; these cannot be deleted.
     */
    public List<Vendor> getUndeletableVendors() {
        // Keyed by id, so a vendor found in both lists appears once. LinkedHashMap keeps the order
        // in which ids are first seen, with the assets' vendors first. For example, if assets give
        // 3 and 5 and licenses give 5 and 8, the result is 3, 5, 8. Entry 5 then holds the license
        // list's object, because put replaces the value but keeps its position.
        Map<Integer, Vendor> vendors = new LinkedHashMap<Integer, Vendor>();
        for (Vendor vendor : assetDao.getUniqueVendors()) {
            vendors.put(vendor.getId(), vendor);
        }
        for (Vendor vendor : softwareLicenseDao.getUniqueVendors()) {
            // Null entries from the license list are skipped.
            if (vendor != null) {
                vendors.put(vendor.getId(), vendor);
            }
        }
        return new ArrayList<Vendor>(vendors.values());
    }

    public void saveVendor(Vendor vendor) {
        vendorDao.saveVendor(vendor);
    }

    public void deleteVendor(Vendor vendor) {
        vendorDao.deleteVendor(vendor);
    }

    public void flush() {
        vendorDao.flush();
    }

    public void setVendorDao(VendorDao vendorDao) {
        this.vendorDao = vendorDao;
    }

    public void setAssetDao(AssetDao assetDao) {
        this.assetDao = assetDao;
    }

    public void setSoftwareLicenseDao(SoftwareLicenseDao softwareLicenseDao) {
        this.softwareLicenseDao = softwareLicenseDao;
    }
}

/*
 * Forwards every software license operation to its DAO: lookups, the in-use and vendor lists,
 * saving, deleting, flushing and a search by expiry window. delete does not check the in-use list,
 * so that check rests with the caller.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.SoftwareLicenseDao;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

public class SoftwareLicenseServiceImpl implements SoftwareLicenseService {

    private SoftwareLicenseDao softwareLicenseDao;

    public SoftwareLicense getById(Integer id) {
        return softwareLicenseDao.getById(id);
    }

    public List<SoftwareLicense> getAllSoftwareLicenses() {
        return softwareLicenseDao.getAllSoftwareLicenses();
    }

    /**
     * The licenses installed on at least one asset; these cannot be deleted.
     */
    public List<SoftwareLicense> getAllInUseSoftwareLicenses() {
        return softwareLicenseDao.getAllInUseSoftwareLicenses();
    }

    /**
     * VendorServiceImpl reads this list and skips any null entries in it when building its list of
     * vendors still in use.
     */
    public List<Vendor> getUniqueVendors() {
        return softwareLicenseDao.getUniqueVendors();
    }

    public void saveSoftwareLicense(SoftwareLicense softwareLicense) {
        softwareLicenseDao.saveSoftwareLicense(softwareLicense);
    }

    public void delete(SoftwareLicense softwareLicense) {
        softwareLicenseDao.delete(softwareLicense);
    }

    public void flush() {
        softwareLicenseDao.flush();
    }

    /**
     * Passes both bounds to the DAO unchanged; the DAO decides whether they are inclusive.
     */
    public List<SoftwareLicense> getBasedOnExpiration(Date dStartDate, Date dEndDate) {
        return softwareLicenseDao.getBasedOnExpiration(dStartDate, dEndDate);
    }

    public void setSoftwareLicenseDao(SoftwareLicenseDao softwareLicenseDao) {
        this.softwareLicenseDao = softwareLicenseDao;
    }
}

/*
 * Declares software licence storage: lookup by id, listing of all or only in-use licences,
 * distinct vendors, save, delete, flush, and a query for licences by expiration between a start
 * and an end date.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

public interface SoftwareLicenseDao {

	public SoftwareLicense getById(Integer id);
	
	public List<SoftwareLicense> getAllSoftwareLicenses();
	
	public List<Vendor> getUniqueVendors();
	
	public void saveSoftwareLicense(SoftwareLicense softwareLicense);
	
	public void delete(SoftwareLicense softwareLicense);
	
	public void flush();

	public List<SoftwareLicense> getAllInUseSoftwareLicenses();

	public List<SoftwareLicense> getBasedOnExpiration(Date startDate, Date endDate);
}

/*
 * Contract for SoftwareLicense records: look them up by id, list all of them or only those in use,
 * get the distinct Vendor values, save, delete and flush them.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

public interface SoftwareLicenseService {

	 SoftwareLicense getById(Integer id);

     List<SoftwareLicense> getAllSoftwareLicenses();

     List<SoftwareLicense> getAllInUseSoftwareLicenses();

     List<Vendor> getUniqueVendors();

     void saveSoftwareLicense(SoftwareLicense softwareLicense);

     void delete(SoftwareLicense softwareLicense);

     void flush();
     
     /**
      * Takes a start Date and an end Date and returns the licenses picked by expiration against
      * that range.
      */
     List<SoftwareLicense> getBasedOnExpiration(Date dStartDate, Date dEndDate);
}

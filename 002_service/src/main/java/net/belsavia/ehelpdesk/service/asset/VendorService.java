/*
 * Contract for Vendor records: look them up by id or name, list them all, save, delete and flush
 * them. getUndeletableVendors returns a separate list.
 */
package net.belsavia.ehelpdesk.service.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.Vendor;

public interface VendorService {

    public abstract Vendor getById(Integer id);

    public abstract Vendor getByName(String name);

    public abstract List<Vendor> getAllVendors();
    
    public abstract List<Vendor> getUndeletableVendors();

    public abstract void saveVendor(Vendor vendor);

    public abstract void deleteVendor(Vendor vendor);

    public void flush();
}

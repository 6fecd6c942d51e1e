/*
 * Declares vendor lookup by id or name, listing, saving, deleting and flushing of pending changes.
 */
package net.belsavia.ehelpdesk.dao.asset;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.Vendor;

public interface VendorDao {
	
	public Vendor getById(Integer id);

	public Vendor getByName(String name);


	public List<Vendor> getAllVendors();
	
	public void saveVendor(Vendor vendor);
	
	public void deleteVendor(Vendor vendor);
	
	public void flush();
	
}

/*
 * Manages vendors through HibernateTemplate: lookup by id or by name, a listing sorted by name,
 * and saving, deleting and flushing.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.VendorDao;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateVendorDao extends HibernateDaoSupport implements VendorDao {

	public Vendor getById(Integer id) {
		// get yields null for an unknown id.
		return getHibernateTemplate().get(Vendor.class, id);
	}

	public Vendor getByName(String name) {
		List<Vendor> list = (List<Vendor>) getHibernateTemplate().findByNamedParam(
			"from Vendor v where v.name=:NAME", "NAME", name);
		
		// The first row wins when names repeat, and no match gives null.
		if (list.size() > 0)
			return list.get(0);
		else
			return null;
	}

	public List<Vendor> getAllVendors() {
		return (List<Vendor>) getHibernateTemplate().find("from Vendor v order by v.name");
	}

	public void saveVendor(Vendor vendor) {
		getHibernateTemplate().saveOrUpdate(vendor);
	}

	public void deleteVendor(Vendor vendor) {
		getHibernateTemplate().delete(vendor);
	}
	
	public void flush() {
		// Forces pending writes out now, so database errors show up at this call.
		getHibernateTemplate().flush();
	}
}

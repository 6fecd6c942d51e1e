/*
 * Manages software licenses through HibernateTemplate: lookup by id, save, delete and flush. It
 * lists all licenses, the licenses installed on at least one asset, and the licenses whose support
 * expires within a date range. It also lists the distinct vendors across licenses.
 */
package net.belsavia.ehelpdesk.dao.hibernate.asset;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.dao.asset.SoftwareLicenseDao;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.domain.asset.Vendor;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateSoftwareLicenseDao extends HibernateDaoSupport implements SoftwareLicenseDao {

    public SoftwareLicense getById(Integer id) {
		return getHibernateTemplate().get(SoftwareLicense.class, id);
	}

	public List<SoftwareLicense> getAllSoftwareLicenses() {
		return (List<SoftwareLicense>) getHibernateTemplate().find("from SoftwareLicense s");		
	}

	public List<Vendor> getUniqueVendors() {
		// distinct returns each vendor once, even when it supplies many licenses.
		return (List<Vendor>) getHibernateTemplate().find("select distinct s.vendor from SoftwareLicense as s");
	}
	
	public void saveSoftwareLicense(SoftwareLicense softwareLicense) {
		getHibernateTemplate().saveOrUpdate(softwareLicense);		
	}

	public void delete(SoftwareLicense softwareLicense) {
		getHibernateTemplate().delete(softwareLicense);
	}

	public void flush() {
		getHibernateTemplate().flush();
	}

	public List<SoftwareLicense> getAllInUseSoftwareLicenses() {
		// size() counts the installedOnAssets collection, so a license qualifies once it is
		// installed on at least one asset.
		return (List<SoftwareLicense>) getHibernateTemplate().find("from SoftwareLicense s where size(s.installedOnAssets) > 0 ");
	}
    
    public List<SoftwareLicense> getBasedOnExpiration(Date startDate, Date endDate){
        // Both bounds are inclusive, so a license expiring exactly at startDate or endDate is
        // returned. Results sort by expiration date and then by product name.
        return (List<SoftwareLicense>) getHibernateTemplate().findByNamedParam(
                "from SoftwareLicense s where s.supportExpirationDate >= :startDate and s.supportExpirationDate <= :endDate " +
                        "order by s.supportExpirationDate, s.productName", 
                new String[]{"startDate","endDate"}, new Object[] {startDate, endDate});
    }
}

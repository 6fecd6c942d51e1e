/*
 * Stores Address records through Spring's Hibernate template; saveAddress inserts or updates,
 * flush forces queued changes to the database, and getById returns null when no row has the id.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.AddressDao;
import net.belsavia.ehelpdesk.domain.Address;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAddressDao extends HibernateDaoSupport implements AddressDao {
	public void saveAddress(Address a){
		getHibernateTemplate().saveOrUpdate(a);
	}
	
	public void deleteAddress(Address a) {
	    getHibernateTemplate().delete(a);
	}
	
	public void flush() {
	    getHibernateTemplate().flush();
	}
	
	public Address getById(int id) {
	    return getHibernateTemplate().get(Address.class, id);
	}
}

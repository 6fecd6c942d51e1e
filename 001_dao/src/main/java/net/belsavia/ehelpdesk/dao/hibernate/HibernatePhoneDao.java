/*
 * Saves, deletes and loads Phone entities; flush forces pending saves and deletes to the database,
 * and getAll loads every phone.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.PhoneDao;
import net.belsavia.ehelpdesk.domain.Phone;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernatePhoneDao extends HibernateDaoSupport implements PhoneDao {
    public void savePhone(Phone phone) {
        getHibernateTemplate().saveOrUpdate(phone);
    }

    public void deletePhone(Phone phone) {
        getHibernateTemplate().delete(phone);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public Phone getById(int phoneId) {
        // The int id is boxed for the lookup; returns null when no phone has it.
        return getHibernateTemplate().get(Phone.class, phoneId);
    }

    public List<Phone> getAll(){
        // loadAll applies no ordering.
        return getHibernateTemplate().loadAll(Phone.class);
    }

}

/*
 * Persists and reads LdapField entries through Spring's HibernateTemplate. getLdapFields returns
 * them in id order, and the list methods either save each entry in a separate call or delete them
 * all in one call.
 */
package net.belsavia.ehelpdesk.dao.ldap;

import java.util.List;

import net.belsavia.ehelpdesk.dao.LdapFieldDao;
import net.belsavia.ehelpdesk.domain.LdapField;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class LdapFieldDaoImpl extends HibernateDaoSupport implements LdapFieldDao {

    @Override
    @SuppressWarnings("unchecked")
    public List<LdapField> getLdapFields() {
        return (List<LdapField>) getHibernateTemplate().find("select lf from LdapField as lf order by lf.id");
    }

    @Override
    public LdapField getLdapFieldByAttributeID(String attributeName) {
        // Looks up by the field's name and returns the first row, or null when there is none. The
        // query has no order, so with duplicate names the row returned is not fixed.
        List ldapFields = getHibernateTemplate().findByNamedParam(
                "select lf from LdapField as lf where lf.name = :name", "name", attributeName);
        if (ldapFields.size() > 0) {
            return (LdapField) ldapFields.get(0);
        }
        return null;
    }

    @Override
    public LdapField getLdapFieldById(Integer ldapFieldId) {
        return getHibernateTemplate().get(LdapField.class, ldapFieldId);
    }

    @Override
    public void saveLdapField(LdapField ldapField) {
        getHibernateTemplate().saveOrUpdate(ldapField);
    }

    @Override
    public void saveLdapFields(List ldapFieldList) {
        // The list is raw and its elements go to saveOrUpdate as plain Objects, so each one must
        // be a mapped entity.
        for (Object ldapField : ldapFieldList) {
            getHibernateTemplate().saveOrUpdate(ldapField);
        }
    }

    @Override
    public void deleteLdapField(LdapField ldapField) {
        getHibernateTemplate().delete(ldapField);
    }

    @Override
    public void deleteLdapFieldList(List ldapFieldList) {
        getHibernateTemplate().deleteAll(ldapFieldList);
    }
}

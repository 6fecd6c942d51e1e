/*
 * Reads and writes LdapConfig entities through Spring's HibernateTemplate, using HQL queries for
 * reads and the template's session operations for writes; no state is held beyond what the base
 * class configures.
 */
package net.belsavia.ehelpdesk.dao.ldap;

import java.util.List;

import net.belsavia.ehelpdesk.dao.LdapConfigDao;
import net.belsavia.ehelpdesk.domain.LdapConfig;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class LdapConfigDaoImpl extends HibernateDaoSupport implements LdapConfigDao {

    @Override
    @SuppressWarnings("unchecked")
    public List<LdapConfig> getAll() {
        return (List<LdapConfig>) getHibernateTemplate().find("select ldap from LdapConfig as ldap");
    }

    @Override
    public LdapConfig getById(int id) {
        // Binds the id as a named parameter and returns the first row, or null when no config has
        // that id.
        List ldapConfig = getHibernateTemplate().findByNamedParam(
                "select ldap from LdapConfig as ldap where ldap.id = :id", "id", id);
        if(ldapConfig.size() > 0){
            return (LdapConfig) ldapConfig.get(0);
        }
        return null;
    }

    @Override
    public void saveOrUpdate(LdapConfig ldapConfig) {
        getHibernateTemplate().saveOrUpdate(ldapConfig);
    }

    @Override
    public void delete(LdapConfig ldapConfig){
        getHibernateTemplate().delete(ldapConfig);
    }

    /**
     * Returns only configs whose ehdFallback flag is true, or an empty list when none match.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<LdapConfig> getLdapConfigsWithEhdFallbackEnable() {
        return (List<LdapConfig>) getHibernateTemplate().find("select ldap from LdapConfig as ldap where ldap.ehdFallback = true");
    }
}

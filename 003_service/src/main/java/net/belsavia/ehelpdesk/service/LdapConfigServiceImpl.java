package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.LdapConfigDao;
import net.belsavia.ehelpdesk.dao.LdapDao;
import net.belsavia.ehelpdesk.domain.LdapConfig;

import org.springframework.ldap.core.LdapTemplate;

public class LdapConfigServiceImpl implements LdapConfigService {

	private LdapConfigDao ldapConfigDao;
	private LdapDao ldapDao;
	
	public LdapConfigServiceImpl(){}

    /**
     * returns a List of LDAPConfig objects from the database
     */
	@Override
	public List<LdapConfig> getAll() {
		return ldapConfigDao.getAll();
	}
	
    /**
     * returns an LdapConfig object from the database based on the supplied id
     */
	public LdapConfig getById(int id) {
		return ldapConfigDao.getById(id);
	}

    /**
     * persists the supplied {@link LdapConfig} to the database
     * @param ldapConfig an {@link LdapConfig} instance to persist
     */
	public void saveOrUpdate(LdapConfig ldapConfig) {
		ldapConfigDao.saveOrUpdate(ldapConfig);
	}

    /**
     * Deletes an {@link LdapConfig}
     * @param ldapConfig the LDAPConfig to delete
     */
	public void delete(LdapConfig ldapConfig) {
		ldapConfigDao.delete(ldapConfig);
	}

    /**
     * Retrieves a List of LDAPConfig objects where EHD/LDAP fallback is enabled.  Checks to see
     * if the list is empty, returning true if the list contains any contents, and false
     * if the list is empty.
     * @return true if there are any LdapConfigs with ehd fallback enabled, false otherwise
     */
	public boolean isAnyLdapWithEhdFallbackEnable() {
		return ldapConfigDao.getLdapConfigsWithEhdFallbackEnable().size() != 0;
	}

	/**
	 * Returns a LdapTemplate configured for the supplied LdapConfig
	 */
    @Override
    public LdapTemplate getTemplateForLdapConfig(LdapConfig ldapConfig) {
		return ldapDao.configureLdapTemplate(ldapConfig);
	}

	public void setLdapConfigDao(LdapConfigDao ldapConfigDao) {
		this.ldapConfigDao = ldapConfigDao;
	}

	public void setLdapDao(LdapDao ldapDao) {
        this.ldapDao = ldapDao;
    }
}

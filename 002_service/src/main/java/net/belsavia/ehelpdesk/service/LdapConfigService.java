/*
 * Declares create, read, update and delete for LdapConfig entries, a boolean
 * isAnyLdapWithEhdFallbackEnable check across them, and obtaining a Spring LdapTemplate for one
 * configuration.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.LdapConfig;

import org.springframework.ldap.core.LdapTemplate;

public interface LdapConfigService {

    public List<LdapConfig> getAll();

    LdapConfig getById(int ldapConfigId);

    void saveOrUpdate(LdapConfig ldapConfig);

    void delete(LdapConfig ldapConfig);

    boolean isAnyLdapWithEhdFallbackEnable();

    LdapTemplate getTemplateForLdapConfig(LdapConfig ldapConfig);

}

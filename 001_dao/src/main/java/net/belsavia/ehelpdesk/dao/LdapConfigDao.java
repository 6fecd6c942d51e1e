/*
 * Declares listing, lookup by int id, save-or-update and delete for LdapConfig entries, plus a
 * list of the configs with EhdFallbackEnable.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.LdapConfig;

public interface LdapConfigDao {
    List<LdapConfig> getAll();
    LdapConfig getById(int id);
    void saveOrUpdate(LdapConfig ldapConfig);
    void delete(LdapConfig ldapConfig);
    List<LdapConfig> getLdapConfigsWithEhdFallbackEnable();
}

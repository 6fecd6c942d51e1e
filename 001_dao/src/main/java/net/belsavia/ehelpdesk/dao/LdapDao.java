/*
 * Declares directory operations over LdapUser records. This covers init returning a boolean,
 * authentication by username and password, first-level and query searches, and a GUID lookup. It
 * also covers building an LdapTemplate from an LdapConfig.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.domain.LdapConfig;
import net.belsavia.ehelpdesk.domain.LdapUser;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.security.core.AuthenticationException;

public interface LdapDao {
    boolean init();

    /**
     * Returns a Set of LdapUser matches and may throw Spring Security's AuthenticationException.
     */
    Set<LdapUser> authenticateUser(String username, String password) throws AuthenticationException;

    List<LdapUser> findAllFirstLevel(String sDn, int scope);

    LdapUser getLdapUser(String query);

    /**
     * Search is narrowed to the LdapConfig given by its int id.
     */
    List<LdapUser> searchLdapUser(String query, UserSearch searchby, int ldapConfigId);

    /**
     * Returns the GUID for a user DN as a raw byte array.
     */
    byte[] getGuidForUserDn(String userDN);

    Set<LdapUser> searchByUsername(String query);

    LdapTemplate configureLdapTemplate(LdapConfig ldapConfig);
}

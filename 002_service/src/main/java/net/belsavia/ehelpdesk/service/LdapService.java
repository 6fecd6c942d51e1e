/*
 * Declares directory operations: init with a boolean result, tree browsing from a DN, fetching a
 * single user, and searching by UserSearch with a limit or by username. Authentication returns a
 * Set of LdapUser, and a user's GUID is fetched as a byte array.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.common.utils.TreeNode;
import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.domain.LdapUser;

import org.springframework.security.core.AuthenticationException;

public interface LdapService {

    boolean init();

    /**
     * AuthenticationException is Spring Security's unchecked exception, so callers are not forced
     * to catch it.
     */
    Set<LdapUser> authenticateUser(String username, String password) throws AuthenticationException;

    List<TreeNode> getFirstLevelTree(String dn);

    LdapUser getLdapUser(String dn);

    Set<LdapUser> searchLdapUser(UserSearch userSearch, int limit);

    byte[] getGuidForUserDn(String dn);
    
    Set<LdapUser> searchByUsername(String username);
}

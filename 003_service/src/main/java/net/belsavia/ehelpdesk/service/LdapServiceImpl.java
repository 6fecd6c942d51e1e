package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.common.utils.TreeNode;
import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.dao.LdapDao;
import net.belsavia.ehelpdesk.domain.LdapUser;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.AuthenticationException;

public class LdapServiceImpl implements LdapService {

    private static final Log log = LogFactory.getLog(LdapServiceImpl.class);

    /** search types of the directory mapping: browsing maps name and kind only, person maps the user */
    private static final int SEARCH_TYPE_BROWSE = 0;
    private static final int SEARCH_TYPE_PERSON = 1;

    private LdapDao ldapDao;

    /**
     * Connects to every stored directory; true when at least one of them can be reached, which is
     * what enables directory integration.
     */
    public boolean init() {
        boolean enabled = ldapDao.init();
        log.info("ldap integration " + (enabled ? "enabled" : "disabled"));
        return enabled;
    }

    public Set<LdapUser> authenticateUser(String username, String password) throws AuthenticationException {
        return ldapDao.authenticateUser(username, password);
    }

    /**
     * The entries directly below the given DN (the base when blank) as tree nodes: the id is the
     * entry's DN, persons are leaves, containers can be opened. Containers come first, each kind
     * sorted by name.
     */
    public List<TreeNode> getFirstLevelTree(String dn) {
        List<LdapUser> entries = ldapDao.findAllFirstLevel(StringUtils.defaultString(dn), SEARCH_TYPE_BROWSE);
        List<TreeNode> tree = new ArrayList<TreeNode>();
        if (entries == null) {
            return tree;
        }
        for (LdapUser entry : entries) {
            TreeNode node = new TreeNode();
            node.setId(entry.getDn());
            node.setText(StringUtils.defaultIfEmpty(entry.getCn(), entry.getDn()));
            node.setLeaf(entry.isPerson());
            tree.add(node);
        }
        Collections.sort(tree, new Comparator<TreeNode>() {
            public int compare(TreeNode node1, TreeNode node2) {
                if (node1.isLeaf() != node2.isLeaf()) {
                    return node1.isLeaf() ? 1 : -1;
                }
                return StringUtils.defaultString(node1.getText()).compareToIgnoreCase(StringUtils.defaultString(node2.getText()));
            }
        });
        return tree;
    }

    public LdapUser getLdapUser(String dn) {
        return ldapDao.getLdapUser(dn);
    }

    /**
     * Persons below the base matching the search fields, at most limit of them (no limit when
     * limit is 0 or less).
     */
    public Set<LdapUser> searchLdapUser(UserSearch userSearch, int limit) {
        Set<LdapUser> users = new LinkedHashSet<LdapUser>();
        for (LdapUser ldapUser : ldapDao.searchLdapUser("", userSearch, SEARCH_TYPE_PERSON)) {
            if (limit > 0 && users.size() >= limit) {
                break;
            }
            users.add(ldapUser);
        }
        return users;
    }

    public byte[] getGuidForUserDn(String dn) {
        return ldapDao.getGuidForUserDn(dn);
    }

    public Set<LdapUser> searchByUsername(String username) {
        return ldapDao.searchByUsername(username);
    }

    public void setLdapDao(LdapDao ldapDao) {
        this.ldapDao = ldapDao;
    }
}

/*
 * Imports users from every configured LDAP server into the application's user store. syncLdaps
 * walks the configurations in the order LdapConfigService returns them. For each one,
 * executeLdapSync pages through all entries matching the username filter on a single connection,
 * collects them in memory, and hands each to syncUser in its own transaction. A map shared across
 * the whole run records emails already matched to an existing user, so the earlier server wins and
 * later servers skip that email.
 */
package net.belsavia.ehelpdesk.service.jobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.directory.SearchControls;

import net.belsavia.ehelpdesk.dao.LdapFieldDao;
import net.belsavia.ehelpdesk.dao.ldap.PersonContextMapper;
import net.belsavia.ehelpdesk.dao.util.LdapQueryUtil;
import net.belsavia.ehelpdesk.domain.LdapConfig;
import net.belsavia.ehelpdesk.domain.LdapUser;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.LdapConfigService;
import net.belsavia.ehelpdesk.service.UserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapOperationsCallback;
import org.springframework.ldap.core.support.SingleContextSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StringUtils;

public class LdapSyncJobImpl implements LdapSyncJob {
    private static final Logger LOG = LoggerFactory.getLogger(LdapSyncJob.class);

    // Placeholder handed to the filter builder, then replaced by the LDAP wildcard
    public static final String STRAR = "##STRAR#";
    /**
     * Entries requested per page from the server.
     */
    public static final int PAGE_SIZE = 500;

    @Autowired
    private LdapConfigService ldapConfigService;
    @Autowired
    private LdapFieldDao ldapFieldDao;
    @Autowired
    private UserService userService;
    @Autowired
    private PlatformTransactionManager transactionManager;

    @Override
    public void syncLdaps() {
        LOG.debug("***** Executing LDAP synchronization job");
        // Created per run, so duplicates are skipped only within one execution.
        Map<String, Boolean> usersFoundInAtLEastOneServer = new HashMap<>();
        List<LdapConfig> ldapConfigs = ldapConfigService.getAll();
        ldapConfigs.stream().forEach(ldapConfig -> executeLdapSync(ldapConfig, usersFoundInAtLEastOneServer));
    }

    private void executeLdapSync(LdapConfig ldapConfig, Map<String, Boolean> usersFoundInAtLEastOneServer) {
        LOG.debug("Performing synchronization for ldapConfig={}", ldapConfig.getUrl());
        LdapTemplate ldapTemplate = ldapConfigService.getTemplateForLdapConfig(ldapConfig);
        // An empty name makes the search start at the base of the template's context source.
        DistinguishedName dn = new DistinguishedName(DistinguishedName.EMPTY_PATH);

        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningObjFlag(true);
        String filter = LdapQueryUtil.buildLdapUsernameFilter(ldapConfig, STRAR).replaceAll(STRAR, "*");

        // The processor carries the paging cookie from one search call to the next.
        PagedResultsDirContextProcessor processor = new PagedResultsDirContextProcessor(PAGE_SIZE);

        LdapOperationsCallback<List<LdapUser>> callback = ldapOperations -> {
            boolean isFinished = false;
            List<LdapUser> users = new ArrayList<>();

            // Each search returns one page; the loop repeats until the server reports no further
            // pages.
            while (!isFinished) {
                users.addAll(ldapOperations.search(dn, filter, controls, getContextMapper(1, ldapFieldDao, ldapConfig.getUsernameAttribute()), processor));
                if (!processor.hasMore()) isFinished = true;
            }

            return users;
        };

        // Paged results are bound to the connection that began them, so all page requests run on
        // one shared context.
        List<LdapUser> ldapUsers = SingleContextSource.doWithSingleContext(ldapTemplate.getContextSource(), callback);
        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
        // Each user gets its own transaction, so a failure rolls back only that user; the
        // exception still propagates out of the template and stops the remaining users and
        // configurations of this run.
        ldapUsers.forEach(ldapUser -> transactionTemplate.execute(status -> {
            syncUser(ldapUser, ldapConfig, usersFoundInAtLEastOneServer);
            return null;
        }));
    }

    @Transactional
    public void syncUser(LdapUser ldapUser, LdapConfig ldapConfig, Map<String, Boolean> usersFoundInAtLEastOneServer) {
        String ldapUserEmail = ldapUser.getMail();
        // Null-safe: an email with no map entry counts as not yet found.
        boolean wasUserFoundInLdap = usersFoundInAtLEastOneServer.get(ldapUserEmail) != null && usersFoundInAtLEastOneServer.get(ldapUserEmail);

        // Entries without an email are skipped.
        if (!StringUtils.isEmpty(ldapUserEmail) && !wasUserFoundInLdap) {
            ldapUser.setLdapConfig(ldapConfig);
            User user = userService.getUserByEmail(ldapUserEmail);

            // Only emails matching an existing user are recorded. A null user is still passed to
            // synchronizedUserWithLdap, but the email stays unrecorded, so a later server can
            // process it again. Example: servers A then B both return an existing user's email; A
            // syncs it and B skips it.
            if (null != user) usersFoundInAtLEastOneServer.put(ldapUserEmail, true);
            userService.synchronizedUserWithLdap(user, null, ldapUser, true);
        }
    }

    /**
     * Builds a fresh PersonContextMapper for each page request, set up with the field DAO and the
     * configuration's username attribute.
     */
    protected ContextMapper getContextMapper(int searchType, LdapFieldDao ldapFieldDao, String userNameAttribute) {
        PersonContextMapper perCxtMapp = new PersonContextMapper(searchType);
        perCxtMapp.setLdapFieldDao(ldapFieldDao);
        perCxtMapp.setUsernameAttribute(userNameAttribute);
        return perCxtMapp;
    }

    public void setLdapConfigService(LdapConfigService ldapConfigService) {
        this.ldapConfigService = ldapConfigService;
    }

    public void setLdapFieldDao(LdapFieldDao ldapFieldDao) {
        this.ldapFieldDao = ldapFieldDao;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}

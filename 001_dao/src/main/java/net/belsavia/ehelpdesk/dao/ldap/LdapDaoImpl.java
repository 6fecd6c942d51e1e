/*
 * Looks up and authenticates users across one or more LDAP directories whose settings come from
 * LdapConfigDao. init turns each stored config into an LdapTemplate via configureLdapTemplate and
 * keeps the pairs in an insertion-ordered map. Most public lookups walk that map in order, return
 * the first directory's non-empty result and tag each user with the config that produced it.
 * Authentication first resolves the user, by DN or by username search, then proves the password by
 * opening a separate bind context with that user's DN. Both setters and then init must run before
 * any lookup; with an empty map every lookup returns an empty result, a new LdapUser or null.
 */
package net.belsavia.ehelpdesk.dao.ldap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;

import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.dao.LdapConfigDao;
import net.belsavia.ehelpdesk.dao.LdapDao;
import net.belsavia.ehelpdesk.dao.LdapFieldDao;
import net.belsavia.ehelpdesk.dao.util.LdapQueryUtil;
import net.belsavia.ehelpdesk.domain.LdapConfig;
import net.belsavia.ehelpdesk.domain.LdapUser;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.ldap.BadLdapGrammarException;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.LikeFilter;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.SpringSecurityMessageSource;

public class LdapDaoImpl implements LdapDao {

    protected final Log log = LogFactory.getLog(getClass());
    protected MessageSourceAccessor messages = SpringSecurityMessageSource.getAccessor();

    /**
     * Each working directory's template mapped to its config. The LinkedHashMap keeps the order
     * returned by ldapConfigDao.getAll, so directories are always tried in that order and the
     * first match wins.
     */
    private HashMap<LdapTemplate, LdapConfig> ldapConfigTemplates =
            new LinkedHashMap<LdapTemplate, LdapConfig>();

    /**
     * Handed to every PersonContextMapper built by getContextMapper.
     */
    private LdapFieldDao ldapFieldDao;
    private LdapConfigDao ldapConfigDao;

    protected LdapDaoImpl() {
    }

    /** 
     * Performs any initialization necessary for this dao implementation. Also
     * configures ldap templates to connect to all directories specified in the 
     * prefs table.
     * 
     * @return boolean
     * @see net.belsavia.ehelpdesk.dao.LdapDao#init()
     */
    public boolean init() {
        // Returns false when no configs exist or none of them produced a template. The map is not
        // cleared here, so a repeated call adds fresh templates next to the existing ones.
        List<LdapConfig> ldapConfigs = ldapConfigDao.getAll();
        if (ldapConfigs.size() == 0 ) {
            return false;
        }
        for (LdapConfig ldapConfig: ldapConfigs) {
            LdapTemplate template = configureLdapTemplate(ldapConfig);
            // configureLdapTemplate returns null when the test connection fails, so that directory
            // is skipped instead of failing the whole init.
            if (template == null) continue;
            //This is where the map for templates should be populated.
            this.ldapConfigTemplates.put(template, ldapConfig);
        }
        if (this.ldapConfigTemplates.size() == 0) return false;
        return true;
    }

    /** 
     * Uses authenticateUser to authenticate user in ldap
     * If no user is found and any exceptions were thrown, throw bad credentials
     * If a user is found, set the ldap config that found it on the user
     * 
     * @param username
     * @param password
     * @return Set<LdapUser>
     * @see net.belsavia.ehelpdesk.dao.LdapDao#authenticateUser(String, String)
     */
    public Set<LdapUser> authenticateUser(String username, String password) {
        // Example: with three directories where the first throws, the second returns one user and
        // the third is never asked, that user comes back tagged with the second config and no
        // exception is raised.
        Set<LdapUser> users = new HashSet<>();
        boolean shouldThrowException = false;
        for(Map.Entry<LdapTemplate, LdapConfig> entry : ldapConfigTemplates.entrySet()){
            try{
                // The private overload throws BadCredentialsException on a wrong or empty
                // password. Catching it here lets the next directory still be tried. users stays
                // empty after a throw, because any earlier non-empty result would already have
                // been returned.
                users = authenticateUser(username, password, entry);
            } catch (Exception e){
                shouldThrowException = true;
            }
            if(users.size() != 0){
                users.stream().forEach(item -> {
                    item.setLdapConfig(entry.getValue());
                });
                return users;
            }
        }
        // An unknown user with no failures gives an empty set. Only when every directory came up
        // empty and at least one threw does this become a BadCredentialsException.
        if(users.isEmpty() && shouldThrowException){
            // Make sure we throw an exception because an authentication exception was thrown and the result is zero
            throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
        }
        return users;
    }

    /** 
     * @param dn
     * @return LdapUser
     * @see net.belsavia.ehelpdesk.dao.LdapDao#getLdapUser(String)
     */
    public LdapUser getLdapUser(String dn){
        // Any failure is logged rather than propagated. That includes a malformed dn, which the
        // DistinguishedName constructor rejects.
        try {
            SearchControls controls = new SearchControls();
            //Only search this one object
            controls.setSearchScope(SearchControls.OBJECT_SCOPE);
            controls.setReturningObjFlag(true);
            DistinguishedName dN = new DistinguishedName(dn);
            for(Map.Entry<LdapTemplate, LdapConfig> entry : ldapConfigTemplates.entrySet()) {
                List<LdapUser> ldapUserList =
                        (List<LdapUser>) entry.getKey().search(dN, entry.getValue().getFilter(), controls,
                                getContextMapper(1, ldapFieldDao, entry.getValue().getUsernameAttribute()));
                if(ldapUserList.size() != 0){
                    LdapUser ldapUser = ldapUserList.get(0);
                    ldapUser.setLdapConfig(entry.getValue());
                    return ldapUser;
                }
            }
        } catch (Exception e) {
            log.error("error getting ldap user", e);
        }

        // didn't find anything...return empty
        return new LdapUser();
    }

    /** 
     * @param dn
     * @return byte[]
     * @see net.belsavia.ehelpdesk.dao.LdapDao#getGuidForUserDn(String)
     */
    public byte[] getGuidForUserDn(String dn){
        try {
            SearchControls controls = new SearchControls();
            //Only search this one object
            controls.setSearchScope(SearchControls.OBJECT_SCOPE);
            controls.setReturningObjFlag(true);
            // These two attributes are declared binary in configureLdapTemplate's environment, so
            // their values arrive as byte[] and the cast below holds.
            controls.setReturningAttributes(new String[]{"guid", "objectGUID"});
            DistinguishedName dN = new DistinguishedName(dn);
            for(Map.Entry<LdapTemplate, LdapConfig> entry : ldapConfigTemplates.entrySet()){

                List guidList = entry.getKey().search(dN, entry.getValue().getFilter(), controls, getGuidContextMapper());
                if(guidList.size() != 0){
                    return (byte []) guidList.get(0);
                }
            }
        } catch (Exception e) {
            log.error("error", e);
        }

        // didn't find anything...return null
        return null;
    }

    /** 
     * Searches only the first configured directory.
     *
     * @param username
     * @return Set<LdapUser>
     * @see net.belsavia.ehelpdesk.dao.LdapDao#searchByUsername(String)
     */
    public Set<LdapUser> searchByUsername(String username) {
        // Only the map's first entry is consulted. An empty map gives an empty set.
        Set<LdapUser> users = new HashSet<>();
        Iterator<Map.Entry<LdapTemplate, LdapConfig>> iterator = ldapConfigTemplates.entrySet().iterator();
        if(iterator.hasNext()) {
            Map.Entry<LdapTemplate, LdapConfig> entry = iterator.next();
            users = searchByUsername(username, entry);
            if(users.size() != 0) {
                users.stream().forEach(item -> {
                    item.setLdapConfig(entry.getValue());
                });
            }
            return users;
        }
        return users;
    }

    /** 
     * @param path
     * @param searchType
     * @return List<LdapUser>
     * @see net.belsavia.ehelpdesk.dao.LdapDao#findAllFirstLevel(String, int)
     */
    public List<LdapUser> findAllFirstLevel(String path, int searchType) {
        List<LdapUser> ldapUserList = new ArrayList<LdapUser>();

        SearchControls searchControls = new SearchControls();
        // ONELEVEL_SCOPE returns only the direct children of path, not the entry itself or deeper
        // levels.
        searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        searchControls.setReturningObjFlag(true);

        // Like every name searched through a template, path is taken relative to the base set on
        // its context source.
        DistinguishedName dN = new DistinguishedName(path);

        for(Map.Entry<LdapTemplate, LdapConfig> entry : ldapConfigTemplates.entrySet()){

            // A blank config filter falls back to matching every object class.
            String filter = StringUtils.isBlank(entry.getValue().getFilter()) ? "(objectClass=*)" : entry.getValue().getFilter();
            ldapUserList =
                    entry.getKey().search(dN, filter, searchControls, getContextMapper(searchType, ldapFieldDao, entry.getValue().getUsernameAttribute()));
            // A directory returning nothing falls through to the next one. The last (possibly
            // empty) list is returned.
            if(ldapUserList != null && ldapUserList.size() != 0) {
                ldapUserList.stream().forEach(item -> {
                    item.setLdapConfig(entry.getValue());
                });
                return ldapUserList;
            }
        }
        return ldapUserList;
    }

    /** 
     * @param path
     * @param userSearch
     * @param searchType
     * @return List<LdapUser>
     * @see net.belsavia.ehelpdesk.dao.LdapDao#searchLdapUser(String, UserSearch, int)
     */
    public List<LdapUser> searchLdapUser(String path, UserSearch userSearch, int searchType) {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningObjFlag(true);

        DistinguishedName dN = new DistinguishedName(path);

        // Each non-blank criterion becomes a prefix match. Example: firstName "Jo" and lastName
        // "Sm" give (&(objectclass=person)(givenName=Jo*)(sn=Sm*)).
        AndFilter andFilter = new AndFilter();
        andFilter.and(new EqualsFilter("objectclass", "person"));
        if (!StringUtils.isBlank(userSearch.getFirstName())) {
            andFilter.and(new LikeFilter("givenName", userSearch.getFirstName() + "*"));
        }
        if (!StringUtils.isBlank(userSearch.getLastName())) {
            andFilter.and(new LikeFilter("sn", userSearch.getLastName() + "*"));
        }
        if (!StringUtils.isBlank(userSearch.getEmail())) {
            andFilter.and(new LikeFilter("mail", userSearch.getEmail() + "*"));
        }

        List<LdapUser> users = new ArrayList<LdapUser>();
        for(Map.Entry<LdapTemplate, LdapConfig> entry : ldapConfigTemplates.entrySet())
        {
            // Wraps the directory's own filter and the criteria in one AND. Example: config filter
            // (uid=*) gives "(&(uid=*) (&(objectclass=person)(givenName=Jo*)(sn=Sm*)))".
            String finalFilter = "(&" + entry.getValue().getFilter() + " " + andFilter.encode() + ")";
            users =
                    entry.getKey().search(dN, finalFilter, controls, getContextMapper(searchType, ldapFieldDao, entry.getValue().getUsernameAttribute()));
            if(users.size() != 0) {
                users.stream().forEach(item -> {
                    item.setLdapConfig(entry.getValue());
                });
                return users;
            }
        }
        return users;
    }

    /**
     * A new mapper is built per search and carries the search type, the field dao and that
     * directory's username attribute. Protected so a subclass can supply its own.
     */
    protected ContextMapper getContextMapper(int searchType, LdapFieldDao ldapFieldDao, String userNameAttribute) {
        PersonContextMapper perCxtMapp = new PersonContextMapper(searchType);
        perCxtMapp.setLdapFieldDao(ldapFieldDao);
        perCxtMapp.setUsernameAttribute(userNameAttribute);
        return perCxtMapp;
    }

    /**
     * Prefers the guid attribute and falls back to objectGUID. It yields null when the entry has
     * neither.
     */
    protected ContextMapper getGuidContextMapper() {
        return ctx -> {
            DirContextAdapter context = (DirContextAdapter) ctx;
            Object guid = context.getObjectAttribute("guid");
            if(guid == null){
                guid = context.getObjectAttribute("objectGUID");
            }
            return guid;
        };
    }

    /**
     * Runs in two stages against one directory: resolve the username to entries, then bind as the
     * single match with the given password.
     */
    private Set<LdapUser> authenticateUser(String username, String password, Map.Entry<LdapTemplate, LdapConfig> ldapConfigTemplate){
        log.debug("called LdapDaoImpl.authenticateUser, username = " + username);

        Set<LdapUser> userList = new HashSet<LdapUser>();
        try {
            //search for user in ldap to get the user's DN
            log.debug("searching ldap for dn " + username);
            // A username that parses as a DN is read directly. getLdapUserForAuthentication
            // swallows its own errors, so the grammar exception caught below can only come from
            // this constructor. A DN-shaped username that is not found gives an empty set without
            // the fallback search.
            DistinguishedName dn = new DistinguishedName(username);
            LdapUser ldapUserForAuthentication = getLdapUserForAuthentication(dn, ldapConfigTemplate);
            if(ldapUserForAuthentication != null){
                userList.add(ldapUserForAuthentication);
            }

        } catch(BadLdapGrammarException e) {
            /*
                Seems we sent a non-DN username into the method.  So
                we'll instead search through a list of base DN's for the 
                matching username. 
            */

            log.debug("caught BadLdapGrammarException, username was not dn");
            log.debug("searching for user in baseSearchList");

            // Falls back to a subtree search by username under each base in the config's search
            // list.
            Set<LdapUser> users = searchByUsername(username, ldapConfigTemplate);
            if (users.size() != 0) {
                userList.addAll(users);
            }
        }

       // User isn't in ldap..
       log.debug("userList.size() = " + userList.size());
        // Only exactly one match goes on to the password bind. An empty set goes back unchanged,
        // so the caller can try the next directory.
        if(userList.size() != 1) {
            return userList;
        }

       // get ldapUser from username
        LdapUser ldapUser = userList.stream().findFirst().get();

        // a simple bind with an empty password is treated by the directory as an unauthenticated bind
        if (StringUtils.isEmpty(password)) {
            log.debug("empty password supplied for dn " + ldapUser.getDn());
            throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
        }

        DirContext dirContext = null;
       // attempt to authenticate user
       try {

           log.debug("attempting to authenticate with dn " + ldapUser.getDn());
           DistinguishedName dn = new DistinguishedName(ldapUser.getDn());
           // Opening the context performs a bind as the user, so getting it back at all proves the
           // password. The finally below closes it.
           dirContext = createDirContext(dn, ldapConfigTemplate.getValue().getUrl(),
                   password, ldapConfigTemplate.getValue().getBase());
           log.debug("authenticated successfully");

       } catch(Exception e1) {
           log.debug("unable to authenticate");

           // try another base

           log.debug("base = " + ldapConfigTemplate.getValue().getBase());
           // try appending base
           if(StringUtils.isNotBlank(ldapConfigTemplate.getValue().getBase())) {

               log.debug("attempting to authenticate with dn " + ldapConfigTemplate.getValue().getBase() + "," + ldapUser.getDn());

               // configure a context and authenticate

               DirContext dirContext2 = null;
               try {
                   DistinguishedName dn = new DistinguishedName(ldapUser.getDn());
                   // prepend adds the base on the root side. Example: uid=jo,ou=people with base
                   // dc=ex,dc=org becomes uid=jo,ou=people,dc=ex,dc=org.
                   dn.prepend(new DistinguishedName(ldapConfigTemplate.getValue().getBase()));
                   dirContext2 = createDirContext(dn, ldapConfigTemplate.getValue().getUrl(),
                           password, ldapConfigTemplate.getValue().getBase());
                   log.debug("authentication successfully");
               } catch(Exception e3) {
                   log.error("error authenticating ldap user " + ldapUser.getDn() + " in base " + ldapConfigTemplate.getValue().getBase(), e1);
                   throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
               } finally {
                   closeDirContext(dirContext2);
               }

               // The retry succeeded. The outer finally still runs, and dirContext is null there
               // because the first bind failed.
               return userList;
           }
           // With no base there is nothing to retry, so the first bind failure is final.
           throw new BadCredentialsException(messages.getMessage("AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"));
       } finally {
           closeDirContext(dirContext);
       }

       return userList;
   }

    private Set<LdapUser> searchByUsername(String username, Map.Entry<LdapTemplate, LdapConfig> ldapConfigTemplate) {
        Set<LdapUser> ldapUsers = new HashSet<LdapUser>();

        log.debug("searching for user in baseSearchList");

        /*
        If the base search list is empty, look in the base.
        */
        if (ldapConfigTemplate.getValue().getBaseSearchList().size() == 0) {

            log.debug("baseSearchList is empty");
            log.debug("searching for user in base");

            List<LdapUser> list = searchLdapUserByUsername("", username, ldapConfigTemplate);

            log.debug("found " + list.size() + " matches");

            ldapUsers.addAll(list);
        }

        // Matches from every listed base are merged into one set. A list with entries never
        // searches the bare base.
        for (String aBaseSearchList : ldapConfigTemplate.getValue().getBaseSearchList())
        {
            log.debug("aBaseSearchList = " + aBaseSearchList);
            List<LdapUser> list = searchLdapUserByUsername(aBaseSearchList, username, ldapConfigTemplate);
            log.debug("found " + list.size() + " matches");
            ldapUsers.addAll(list);
        }
        return ldapUsers;
    }

    /**
     * Any search error is logged and turned into null. Only the first entry found is used.
     */
    private LdapUser getLdapUserForAuthentication(DistinguishedName dn, Map.Entry<LdapTemplate, LdapConfig> ldapConfigTemplate) throws BadLdapGrammarException {
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.OBJECT_SCOPE);
            controls.setReturningObjFlag(true);
            List ldapUserList =
                    ldapConfigTemplate.getKey().search(dn, ldapConfigTemplate.getValue().getFilter(), controls,
                            getContextMapper(1, ldapFieldDao, ldapConfigTemplate.getValue().getUsernameAttribute()));
            if(ldapUserList.size() > 0){
                return (LdapUser) ldapUserList.get(0);
            }
        } catch (Exception e){
            log.error("error getting ldap user for authentication" + e);
        }
        return null;
    }

    /**
     * Searches the subtree below the given path for users with the given user name.
     *
     * @param path - search base path
     * @param userName - user name
     * @return List<LdapUser> - list of users found
     */
    private List<LdapUser> searchLdapUserByUsername(String path, String userName, Map.Entry<LdapTemplate, LdapConfig> ldapConfigTemplate) {
        log.debug("called LdapDaoImpl.searchLdapUserByUsername, path=" + path +
                ", username=" + userName);

        // A blank userName returns this empty list without contacting the directory.
        List ldapUserList = new ArrayList();

        SearchControls controls = new SearchControls();
        //Search whole subtree
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningObjFlag(true);

        DistinguishedName dN = new DistinguishedName(path);

       // Find users with same username.
       if(!StringUtils.isBlank(userName))
       {
           // The filter text comes from LdapQueryUtil, built from the config and the username.
           String finalFilter = LdapQueryUtil.buildLdapUsernameFilter(ldapConfigTemplate.getValue(), userName);
           log.debug("username filter: " + finalFilter);
           ldapUserList =
                   ldapConfigTemplate.getKey().search(dN, finalFilter, controls, getContextMapper(1, ldapFieldDao, ldapConfigTemplate.getValue().getUsernameAttribute()));
       }
       return ldapUserList;
   }

    /**
     * @param ldapConfig
     * @return LdapTemplate
     * @see net.belsavia.ehelpdesk.dao.LdapDao#configureLdapTemplate(net.belsavia.ehelpdesk.domain.LdapConfig)
     */
    public LdapTemplate configureLdapTemplate(LdapConfig ldapConfig) {

        LdapContextSource ldapContextSource =  new LdapContextSource();
        ldapContextSource.setUrl(ldapConfig.getUrl());

        // The login DN is parsed and re-encoded outside the try below. A malformed login therefore
        // propagates out of this method, and out of init, instead of returning null.
        DistinguishedName dn = new DistinguishedName(ldapConfig.getLogin());

        ldapContextSource.setUserDn(dn.encode());
        ldapContextSource.setPassword(ldapConfig.getPassword());
        ldapContextSource.setBase(ldapConfig.getBase());

        Map<String, Object> envProps = new HashMap<String, Object>();
        // Makes JNDI return guid and objectGUID as byte[] rather than strings, which
        // getGuidForUserDn depends on.
        envProps.put("java.naming.ldap.attributes.binary", "guid objectGUID");

        ldapContextSource.setBaseEnvironmentProperties(envProps);

        InitialLdapContext dirContext = null;
        LdapTemplate ldapTemplate;
        try{
            // Required because the context source is created by hand rather than by the Spring
            // container.
            ldapContextSource.afterPropertiesSet();
            // Opening a context here tests the URL and service credentials up front. Any failure
            // returns null, and init then drops this config. The context is only a probe and is
            // closed in finally.
            dirContext = (InitialLdapContext)ldapContextSource.getReadOnlyContext();
            ldapTemplate = new LdapTemplate(ldapContextSource);
            // Searches at names that don't exist, or that hit referrals, return empty lists
            // instead of throwing. The lookup loops rely on this to fall through to the next
            // directory.
            ldapTemplate.setIgnoreNameNotFoundException(true);
            ldapTemplate.setIgnorePartialResultException(true);

        } catch (Exception e){
            log.error("error getting ldap context", e);
            return null;
        } finally {
            if(dirContext != null){
                try {
                    dirContext.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        return ldapTemplate;
    }

    /**
     * @param dn
     * @param url
     * @param password
     * @param base
     * @return DirContext
     * @throws Exception
     */
    private DirContext createDirContext(DistinguishedName dn, String url, String password, String base) throws Exception{
        // A throwaway context source bound as the given DN and password. getReadOnlyContext
        // performs the bind and throws when it is refused. The caller owns the returned context
        // and must close it.
        LdapContextSource tempLdap = new LdapContextSource();

        tempLdap.setUrl(url);
        tempLdap.setUserDn(dn.encode());
        tempLdap.setPassword(password);
        tempLdap.setBase(base);

        tempLdap.afterPropertiesSet();

        return tempLdap.getReadOnlyContext();
    }

    /**
     * Safe to call with null. Close errors are logged and not rethrown, so they cannot mask an
     * authentication result.
     */
    private void closeDirContext(DirContext dirContext) {
        if(dirContext != null){
            try {
                dirContext.close();
            } catch (Exception ex) {
                log.error("Error closing dirContext :" + ex.getStackTrace());
            }
        }
    }

    /**
     * Must be set before init or any search, since every context mapper receives it.
     */
    public void setLdapFieldDao(LdapFieldDao ldapFieldDao) {
        this.ldapFieldDao = ldapFieldDao;
    }

    /**
     * Read only by init to load the directory configs.
     */
    public void setLdapConfigDao(LdapConfigDao ldapConfigDao) {
        this.ldapConfigDao = ldapConfigDao;
    }

}

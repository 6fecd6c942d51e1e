package net.belsavia.ehelpdesk.dao.util;

import net.belsavia.ehelpdesk.domain.LdapConfig;

import org.apache.commons.lang.StringUtils;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.HardcodedFilter;

public class LdapQueryUtil {

    public static final String DEFAULT_USERNAME_ATTRIBUTE = "cn";

    /**
     * Builds the filter that finds the entry of the given user name: the configured filter, if any,
     * and-ed with an equality match on the configured username attribute. The user name is escaped
     * as a filter value, so '*', '(', ')' and '\' match literally; '#' is left as it is.
     *
     * @param ldapConfig the directory configuration
     * @param username the user name to look for
     * @return the encoded filter
     */
    public static String buildLdapUsernameFilter(LdapConfig ldapConfig, String username) {
        AndFilter filter = new AndFilter();

        String configFilter = StringUtils.trimToEmpty(ldapConfig.getFilter());
        if (configFilter.length() > 0) {
            if (!configFilter.startsWith("(")) {
                configFilter = "(" + configFilter + ")";
            }
            filter.and(new HardcodedFilter(configFilter));
        }

        String usernameAttribute = StringUtils.isBlank(ldapConfig.getUsernameAttribute())
                ? DEFAULT_USERNAME_ATTRIBUTE : ldapConfig.getUsernameAttribute().trim();
        filter.and(new EqualsFilter(usernameAttribute, username));
        return filter.encode();
    }
}

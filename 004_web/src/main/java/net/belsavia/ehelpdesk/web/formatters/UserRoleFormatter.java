/*
 * Converts between UserRole objects and their id strings so Spring can bind role selections: parse
 * looks the role up through the autowired service, and print writes its id.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.service.UserRoleService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class UserRoleFormatter implements Formatter<UserRole> {

    /**
     * The service is injected into the field, so instances must be created by the Spring
     * container; an instance made with new holds a null service.
     */
    @Autowired
    private UserRoleService userRoleService;

    public UserRole parse(String s, Locale locale) throws ParseException {
        UserRole userRole = null;
        if (StringUtils.isNotBlank(s)) {
            Integer id = Integer.valueOf(s);
            userRole = userRoleService.getUserRoleById(id);
        }
        return userRole;
    }

    public String print(UserRole userRole, Locale locale) {
        return userRole == null ? "" : userRole.getId().toString();
    }
}

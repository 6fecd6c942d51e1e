/*
 * Converts id text to a UserRoleGroup through UserRoleGroupService for Spring's conversion
 * service.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class UserRoleGroupConverter implements Converter<String, UserRoleGroup> {

    @Autowired
    private UserRoleGroupService userRoleGroupService;

    @Override
    public UserRoleGroup convert(String id) {
        // Null, empty or whitespace-only ids give null; other text must parse as an integer or
        // Integer.valueOf throws NumberFormatException.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return userRoleGroupService.getUserRoleGroupById(Integer.valueOf(id));
    }
}

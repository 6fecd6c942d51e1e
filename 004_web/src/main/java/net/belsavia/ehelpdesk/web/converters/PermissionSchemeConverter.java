/*
 * Follows the same pattern for PermissionScheme: blank input gives null and no lookup runs.
 * Otherwise the string is parsed with Integer.valueOf, so text such as " 7" or "abc" throws
 * NumberFormatException.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;
import net.belsavia.ehelpdesk.service.acl.PermissionService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class PermissionSchemeConverter implements Converter<String, PermissionScheme> {

    @Autowired
    private PermissionService permissionService;

    @Override
    public PermissionScheme convert(String id) {
        if(StringUtils.isBlank(id)) {
            return null;
        }
        return permissionService.getPermissionSchemeById(Integer.valueOf(id));
    }
}

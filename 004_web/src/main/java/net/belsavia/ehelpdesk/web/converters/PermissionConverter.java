/*
 * Turns a request id string into the Permission with that id for Spring's data binding. A blank or
 * missing string gives null, and a non-numeric one makes Integer.valueOf throw
 * NumberFormatException.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.acl.Permission;
import net.belsavia.ehelpdesk.service.acl.PermissionService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class PermissionConverter implements Converter<String, Permission> {

    @Autowired
    private PermissionService permissionService;

    @Override
    public Permission convert(String id) {
        if(StringUtils.isBlank(id)) {
            return null;
        }
        return permissionService.getPermissionById(Integer.valueOf(id));
    }
}

/*
 * Converts a bound id string to a Role through RoleService. Blank strings map to null, and
 * anything that is not a plain integer fails in Integer.valueOf.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.service.RoleService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class RoleConverter implements Converter<String, Role> {

    @Autowired
    private RoleService roleService;

    @Override
    public Role convert(String id) {
        if(StringUtils.isBlank(id)) {
            return null;
        }
        return roleService.getRoleById(Integer.valueOf(id));
    }
}

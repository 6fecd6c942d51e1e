/*
 * Contract for recording which roles may hold a given permission and for reading that role list
 * back.
 */
package net.belsavia.ehelpdesk.service.acl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.acl.Permission;

public interface PermissionAvailability {
    void addPermission(Permission permission, List<Role> roles);
    List<Role> getRoles(Permission permission);
}

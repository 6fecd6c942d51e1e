/*
 * Contract for listing the roles and the users that are eligible to be granted a given permission.
 */
package net.belsavia.ehelpdesk.service.acl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.acl.Permission;

public interface PermissionAvailabilityService {
    List<Role> getAvailableRolesForPermission(Permission permission);
    List<User> getAvailableUsersForPermission(Permission permission);
}

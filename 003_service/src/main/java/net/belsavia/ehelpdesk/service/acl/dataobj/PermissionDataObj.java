/*
 * Carries a list of permissions as a bean property. The initial list is an empty ArrayList, which
 * the setter replaces by reference.
 */
package net.belsavia.ehelpdesk.service.acl.dataobj;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.Permission;

public class PermissionDataObj {

    private List<Permission> permissions = new ArrayList<Permission>();

    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }
}

/*
 * Wraps a list of permission schemes in a bean with a getter and setter. The list starts empty,
 * and the setter swaps in the caller's list by reference.
 */
package net.belsavia.ehelpdesk.service.acl.dataobj;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;

public class PermSchemesDataObj {

    private List<PermissionScheme> permSchemes = new ArrayList<PermissionScheme>();

    public List<PermissionScheme> getPermSchemes() {
        return permSchemes;
    }

    public void setPermSchemes(List<PermissionScheme> permSchemes) {
        this.permSchemes = permSchemes;
    }
}

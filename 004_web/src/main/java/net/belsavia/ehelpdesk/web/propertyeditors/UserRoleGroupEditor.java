/*
 * Property editor that turns id text into a UserRoleGroup, keeping the result in its own field
 * instead of the base class's value.
 */
package net.belsavia.ehelpdesk.web.propertyeditors;

import java.beans.PropertyEditorSupport;
import java.util.NoSuchElementException;

import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;

public class UserRoleGroupEditor extends PropertyEditorSupport {

    private UserRoleGroup userRoleGroup;

    private UserRoleGroupService userRoleGroupService;

    public void setAsText(String urgId) throws NoSuchElementException {
        // Storing into the field bypasses setValue, so no property-change event fires. Empty or
        // non-numeric text throws NumberFormatException.
        userRoleGroup = userRoleGroupService.getUserRoleGroupById(new Integer(urgId));
    }

    /**
     * getValue is overridden to return that field, so it reflects only the last setAsText call.
     */
    public Object getValue() {
        return userRoleGroup;
    }

    public void setUserRoleGroupService(UserRoleGroupService userRoleGroupService) {
        this.userRoleGroupService = userRoleGroupService;
    }
}

/*
 * Property editor that converts between a User and its id text through UserService, for binding
 * user references in forms by id.
 */
package net.belsavia.ehelpdesk.web.propertyeditors;

import java.beans.PropertyEditorSupport;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.lang.StringUtils;

public class UserEditor extends PropertyEditorSupport {


    private UserService userService;

    /**
     * This constructor leaves the service unset, so setUserService must run before any text is
     * converted.
     */
    public UserEditor() {
    }

    public UserEditor(UserService userService) {
        this.userService = userService;
    }

    public void setAsText(String s) throws IllegalArgumentException {
        // Blank text maps to null, so an empty select clears the user. Otherwise Integer.valueOf
        // parses the id and throws NumberFormatException on non-numeric text.
        if(StringUtils.isNotBlank(s))
            this.setValue(userService.getUserById(Integer.valueOf(s)));
        else
            this.setValue(null);
    }

    public String getAsText() {
        User a = (User) this.getValue();
        return a != null ? a.getId().toString() : "";
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
}

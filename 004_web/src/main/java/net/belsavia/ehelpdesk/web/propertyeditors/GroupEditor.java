/*
 * Property editor that maps between a Group and its id text for form fields.
 */
package net.belsavia.ehelpdesk.web.propertyeditors;

import java.beans.PropertyEditorSupport;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.service.GroupService;

import org.apache.commons.lang.StringUtils;

public class GroupEditor extends PropertyEditorSupport {

    private GroupService groupService;

    public GroupEditor(GroupService groupService) {
        this.groupService = groupService;
    }

    public void setAsText(String s) throws IllegalArgumentException {
        // Blank text sets null; other text must parse as an integer or NumberFormatException
        // escapes.
        if (StringUtils.isNotBlank(s))
            this.setValue(groupService.getGroupById(Integer.valueOf(s)));
        else
            this.setValue(null);
    }

    public String getAsText() {
        Group group = (Group) this.getValue();
        // The reverse of setAsText: null gives "" and a group with id 7 gives "7".
        return group != null ? group.getId().toString() : "";
    }
}

/*
 * Requires a non-blank group name and asks the group service whether another group already holds
 * it, rejecting the name if so.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.service.GroupService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class GroupValidator extends BaseValidator {

    @Autowired
    private GroupService groupService;

    public boolean supports(Class<?> aClass) {
        return Group.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        Group group = (Group) o;
        // The service is consulted only for a non-blank name, so an empty name yields just the
        // required-field error and never reaches the duplicate lookup.
        if (StringUtils.isBlank(group.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else if (groupService.hasDuplicateGroupName(group)) {
            errors.rejectValue("name", "group.validate.notunique", "Group name already exists");
        }
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }
}

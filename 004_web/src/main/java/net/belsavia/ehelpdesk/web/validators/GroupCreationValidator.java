/*
 * Stops group creation once the group count is over the licence, unless the logged-in user holds
 * an admin role. validate reads the user's roles, compares the total from the group service with
 * the licensed count, and adds a global error only when both checks fail.
 */
package net.belsavia.ehelpdesk.web.validators;

import java.util.Set;

import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class GroupCreationValidator extends BaseValidator {

    @Autowired
    LicenseService licenseService;

    @Autowired
    GroupService groupService;

    @Autowired
    UserService userService;

    @Override
    public boolean supports(Class<?> aClass) {
        return false;
    }

    @Override
    public void validate(Object o, Errors errors) {
        Set<UserRole> userRoles = userService.getLoggedInUser().getUserRoles();

        // The count check comes first, so the role scan runs only when the count is already over
        // the licence.
        if (!isGlobalGroupSizeWithinLicenseLimit() && isUserNotAllowedToExceedLimit(userRoles)) {
            errors.reject("licensing.group.limit.reached");
        }
    }

    private boolean isUserNotAllowedToExceedLimit(Set<UserRole> userRoles) {
        for(UserRole userRole: userRoles) {
            // A role entry with no role object is skipped rather than treated as admin.
            if (userRole.getRole() != null && userRole.getRole().isAdmin()) {
                // Admin Users are allowed to Exceed the Limit
                return false;
            }
        }

        return true;
    }

    private boolean isGlobalGroupSizeWithinLicenseLimit() {
        // Uses <=, so with a licence of 5 and 5 existing groups the check still passes; only 6 or
        // more fails.
        return groupService.getAllGroups().size() <= licenseService.getGroupCount();
    }

    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }
}

/*
 * Base class for page controllers that supplies a locale-aware Date binder and builds the list of
 * custom fields the logged-in user may manage. Permissions decide the scope: the global
 * custom-field permission yields global fields, location fields and the fields of all groups.
 * Without it, the user gets only the fields of groups where they hold the group-level permission.
 * Fields tied to an inactive location, category or category option are dropped, and the rest are
 * sorted.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.CustomFieldsService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.acl.PermissionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.support.RequestContextUtils;

public abstract class AbstractPageController extends ApplicationObjectSupport {
    
    @Autowired
    private UserService userService;
    @Autowired
    private GroupService groupService;
    @Autowired
    private CustomFieldsService customFieldsService;
    @Autowired
    private PermissionService permissionService;

    /**
     * Registers a CustomDateEditor for Date properties, using a medium date
     * and short time format in the request's locale.
     */
    public void initBinder(HttpServletRequest request,
            ServletRequestDataBinder binder) {

        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT,
                RequestContextUtils.getLocale(request));
        // Because allowEmpty is false, a blank date string becomes a binding error instead of
        // binding null.
        binder.registerCustomEditor(Date.class,
                new CustomDateEditor(dateFormat, false));
    }

    /**
     * Prefix for view names that make Spring MVC send a redirect.
     */
    public static final String REDIRECT_PREFIX = "redirect:";
    
    public List<CustomField> getFilteredCustomFields() {
        User user = userService.getLoggedInUser();
        List<Group> groups = groupService.getGroups();

        boolean hasGlobalCFManagement = permissionService.hasGlobalPermission(
                user, "global.customFieldManagement");
        // Without the global permission, only groups where the user has group-level custom field
        // management are kept; this filters the list returned by the service in place.
        if(!hasGlobalCFManagement) {
            groups.removeIf(group ->
                    !permissionService.hasGroupPermission(user, "group.customFieldManagement",
                            group));
        }

        List<CustomField> customFields = new ArrayList<>();
        if(hasGlobalCFManagement) {
            customFields.addAll(customFieldsService.getGlobalCustomFields());
            customFields.addAll(customFieldsService.getByLocation());
        }

        for (Group group : groups) {
            customFields.addAll(customFieldsService.getCustomFieldsByGroup(group));
        }

        // A field is kept when each of its location, category and category option is either absent
        // or active; for example, a field with no location and an active category stays.
        customFields.removeIf(cf -> (cf.getLocation() != null && !cf.getLocation().isActive())
                || (cf.getCategory() != null && !cf.getCategory().isActive())
                || (cf.getCategoryOption() != null && !cf.getCategoryOption().isActive()));

        // Uses CustomField's natural ordering.
        Collections.sort(customFields);

        return customFields;

    }
}

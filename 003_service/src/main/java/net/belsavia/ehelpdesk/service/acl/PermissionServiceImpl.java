/*
 * Answers authorization questions about users and forwards permission, scheme, entry and subject
 * storage calls to PermissionDao. Security levels and global permissions compare the user's active
 * roles with the actors of a level or a global entry. Group permissions use the matching entry of
 * the first stored scheme and count only the roles the user holds in that group. Once a user is
 * present, admins pass these checks, and overloads without a user take the logged-in user from
 * UserService. Ticket visibility and master-template filtering build on these checks.
 */
package net.belsavia.ehelpdesk.service.acl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.dao.TemplateMasterDao;
import net.belsavia.ehelpdesk.dao.acl.PermissionDao;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.acl.GlobalPermissionEntry;
import net.belsavia.ehelpdesk.domain.acl.Permission;
import net.belsavia.ehelpdesk.domain.acl.PermissionActors;
import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;
import net.belsavia.ehelpdesk.domain.acl.PermissionSchemeEntry;
import net.belsavia.ehelpdesk.domain.acl.PermissionSubject;
import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;
import net.belsavia.ehelpdesk.service.UserService;

public class PermissionServiceImpl implements PermissionService {

    /**
     * Permission key that lets a user see master templates flagged privified when the user holds
     * it in the template's group.
     */
    public static final String TICKET_TEMPLATE_MANAGEMENT = "group.ticketTemplateManagement";

    private PermissionDao permissionDao;
    private UserService userService;
    private TemplateMasterDao templateMasterDao;

    public boolean hasSecurityLevel(SecurityLevel securityLevel) {
        return hasSecurityLevel(userService.getLoggedInUser(), securityLevel);
    }

    /**
     * A null level means no restriction and passes even when there is no user. Otherwise admins
     * pass, and anyone else needs an active role among the level's actors.
     */
    public boolean hasSecurityLevel(User user, SecurityLevel securityLevel) {
        if (securityLevel == null) {
            return true;
        }
        if (user == null) {
            return false;
        }
        if (user.isAdmin()) {
            return true;
        }
        return isActor(securityLevel.getPermissionActors(), getActiveRoles(user));
    }

    public boolean hasGlobalPermission(String permissionKey) {
        return hasGlobalPermission(userService.getLoggedInUser(), permissionKey);
    }

    /**
     * The order of the checks matters. Admins pass even when the permission is null or has no
     * global entry, while other users need a stored entry whose actors include one of their active
     * roles.
     */
    public boolean hasGlobalPermission(User user, Permission permission) {
        if (user == null) {
            return false;
        }
        if (user.isAdmin()) {
            return true;
        }
        if (permission == null) {
            return false;
        }
        GlobalPermissionEntry entry = permissionDao.getGlobalPermissionEntry(permission);
        return entry != null && isActor(entry.getPermissionActors(), getActiveRoles(user));
    }

    /**
     * An unknown key gives a null permission, which denies everyone except admins.
     */
    public boolean hasGlobalPermission(User user, String permissionKey) {
        return hasGlobalPermission(user, getPermissionByKey(permissionKey));
    }

    /**
     * Only the roles tied to this group through the user's user-role-groups count, and the entry
     * comes from the default scheme. With no scheme stored, non-admins are denied.
     */
    public boolean hasGroupPermission(User user, Permission permission, Group group) {
        if (user == null || group == null) {
            return false;
        }
        if (user.isAdmin()) {
            return true;
        }
        if (permission == null) {
            return false;
        }
        PermissionScheme scheme = getDefaultPermissionScheme();
        if (scheme == null) {
            return false;
        }
        PermissionSchemeEntry entry = permissionDao.getPermissionSchemeEntry(scheme, permission);
        return entry != null && isActor(entry.getPermissionActors(), getActiveRolesInGroup(user, group));
    }

    public boolean hasGroupPermission(User user, String permissionKey, Group group) {
        return hasGroupPermission(user, getPermissionByKey(permissionKey), group);
    }

    /**
     * True when the permission holds in at least one of the user's groups. The key is looked up
     * once and reused for every group, and a non-admin with no groups is denied.
     */
    public boolean hasGroupPermission(User user, String permissionKey) {
        if (user == null) {
            return false;
        }
        if (user.isAdmin()) {
            return true;
        }
        Permission permission = getPermissionByKey(permissionKey);
        for (Group group : user.getGroups()) {
            if (hasGroupPermission(user, permission, group)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasGroupPermission(String permissionKey, Group group) {
        return hasGroupPermission(userService.getLoggedInUser(), permissionKey, group);
    }

    /**
     * Grants viewing to admins, the submitter, the contact, the user behind the assigned
     * user-role-group, and anyone with an active manager or tech role in the ticket's group. No
     * permission entry is consulted. For example, a technician in another group sees the ticket
     * only as its submitter, its contact or its assignee.
     */
    public boolean canUserViewTicket(User user, Ticket ticket) {
        if (user == null || ticket == null) {
            return false;
        }
        if (user.isAdmin()) {
            return true;
        }
        if (isSameUser(user, ticket.getSubmittedBy()) || isSameUser(user, ticket.getContact())) {
            return true;
        }
        UserRoleGroup assignedTo = ticket.getAssignedTo();
        // A ticket-pool assignment has no user role, so it matches no user here.
        if (assignedTo != null && assignedTo.getUserRole() != null
                && isSameUser(user, assignedTo.getUserRole().getUser())) {
            return true;
        }
        if (ticket.getGroup() != null) {
            for (Role role : getActiveRolesInGroup(user, ticket.getGroup())) {
                if (role.isManager() || role.isTech()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Permission getPermissionByKey(String key) {
        return permissionDao.getPermissionByKey(key);
    }

    public Permission getPermissionById(Integer id) {
        return permissionDao.getPermissionById(id);
    }

    public List<Permission> getGlobalPermissions() {
        return permissionDao.getGlobalPermissions();
    }

    public List<Permission> getSchemePermissions() {
        return permissionDao.getSchemePermissions();
    }

    public List<Permission> getGroupPermissions() {
        return permissionDao.getGroupPermissions();
    }

    public List<Permission> getFieldPermissionsByModelName(String modelName) {
        return permissionDao.getFieldPermissionsByModelName(modelName);
    }

    public void savePermission(Permission permission) {
        permissionDao.savePermission(permission);
    }

    public void deletePermission(Permission permission) {
        permissionDao.deletePermission(permission);
    }

    public List<PermissionScheme> getPermissionSchemes() {
        return permissionDao.getPermissionSchemes();
    }

    public PermissionScheme getPermissionSchemeById(Integer id) {
        return permissionDao.getPermissionSchemeById(id);
    }

    public void savePermissionScheme(PermissionScheme permissionScheme) {
        permissionDao.savePermissionScheme(permissionScheme);
    }

    public void deletePermissionScheme(PermissionScheme permissionScheme) {
        permissionDao.deletePermissionScheme(permissionScheme);
    }

    public GlobalPermissionEntry getGlobalPermissionEntry(Permission permission) {
        return permissionDao.getGlobalPermissionEntry(permission);
    }

    public void saveGlobalPermissionEntry(GlobalPermissionEntry entry) {
        permissionDao.saveGlobalPermissionEntry(entry);
    }

    public void deleteGlobalPermissionEntry(GlobalPermissionEntry entry) {
        permissionDao.deleteGlobalPermissionEntry(entry);
    }

    public void savePermissionSchemeEntry(PermissionSchemeEntry entry) {
        permissionDao.savePermissionSchemeEntry(entry);
    }

    public List<GlobalPermissionEntry> getGlobalPermissionEntries() {
        return permissionDao.getGlobalPermissionEntries();
    }

    public PermissionSchemeEntry getPermissionSchemeEntry(PermissionScheme permScheme, Permission permission) {
        return permissionDao.getPermissionSchemeEntry(permScheme, permission);
    }

    public List<PermissionSubject> getPermissionSubjects() {
        return permissionDao.getPermissionSubjects();
    }

    public PermissionSubject getPermissionSubjectByModelClass(String modelClass) {
        return permissionDao.getPermissionSubjectByModelClass(modelClass);
    }

    public PermissionSubject getPermissionSubjectByModelClassAndField(String modelClass, String fieldName) {
        return permissionDao.getPermissionSubjectByModelClassAndField(modelClass, fieldName);
    }

    public PermissionSubject getPermissionSubjectByModelNameAndField(String modelName, String fieldName) {
        return permissionDao.getPermissionSubjectByModelNameAndField(modelName, fieldName);
    }

    public void savePermissionSubject(PermissionSubject permissionSubject) {
        permissionDao.savePermissionSubject(permissionSubject);
    }

    /**
     * A null user gets an empty set. Templates keep the DAO's order without duplicates. A template
     * is kept when the user is an admin, when it is not privified, or when the user holds
     * TICKET_TEMPLATE_MANAGEMENT in its group. hasGroupPermission denies a null group, so a
     * privified template without a group reaches admins only.
     */
    public Set<TicketTemplateMaster> getMasterTemplatesForUser(User user) {
        Set<TicketTemplateMaster> masterTemplates = new LinkedHashSet<TicketTemplateMaster>();
        if (user == null) {
            return masterTemplates;
        }
        Permission permission = getPermissionByKey(TICKET_TEMPLATE_MANAGEMENT);
        for (TicketTemplateMaster masterTemplate : templateMasterDao.getAll()) {
            if (user.isAdmin() || !masterTemplate.isPrivified()
                    || hasGroupPermission(user, permission, masterTemplate.getGroup())) {
                masterTemplates.add(masterTemplate);
            }
        }
        return masterTemplates;
    }

    /**
     * The first scheme the DAO returns serves as the default; with no schemes, null is returned
     * and group checks deny non-admins.
     */
    private PermissionScheme getDefaultPermissionScheme() {
        List<PermissionScheme> schemes = permissionDao.getPermissionSchemes();
        return schemes.isEmpty() ? null : schemes.get(0);
    }

    /**
     * Inactive user roles and user roles without a role are skipped. A role reached through
     * several user roles appears more than once, which isActor handles without harm.
     */
    private List<Role> getActiveRoles(User user) {
        List<Role> roles = new ArrayList<Role>();
        for (UserRole userRole : user.getUserRoles()) {
            if (userRole.isActive() && userRole.getRole() != null) {
                roles.add(userRole.getRole());
            }
        }
        return roles;
    }

    /**
     * A user role's role is added at most once, when any of its user-role-groups points to a group
     * with the same id. Ids are compared with equals, because == on boxed Integers compares
     * references.
     */
    private List<Role> getActiveRolesInGroup(User user, Group group) {
        List<Role> roles = new ArrayList<Role>();
        for (UserRole userRole : user.getUserRoles()) {
            if (!userRole.isActive() || userRole.getRole() == null) {
                continue;
            }
            for (UserRoleGroup userRoleGroup : userRole.getUserRoleGroups()) {
                if (userRoleGroup.getGroup() != null && userRoleGroup.getGroup().getId().equals(group.getId())) {
                    roles.add(userRole.getRole());
                    break;
                }
            }
        }
        return roles;
    }

    /**
     * Matches roles by id, not by object identity, so equal roles loaded as separate objects still
     * match; null actors deny. For example, actors with ids 2 and 5 and user roles with id 5 give
     * true.
     */
    private boolean isActor(PermissionActors actors, List<Role> roles) {
        if (actors == null) {
            return false;
        }
        for (Role actor : actors.getRoles()) {
            for (Role role : roles) {
                if (actor.getId().equals(role.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares ids. A user without an id never matches, and neither does a null other.
     */
    private boolean isSameUser(User user, User other) {
        return other != null && user.getId() != null && user.getId().equals(other.getId());
    }

    public void setPermissionDao(PermissionDao permissionDao) {
        this.permissionDao = permissionDao;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setTemplateMasterDao(TemplateMasterDao templateMasterDao) {
        this.templateMasterDao = templateMasterDao;
    }
}

/*
 * Declares the access control operations: permission checks at security-level, global and group
 * scope, plus storage for permissions, permission schemes, their entries and the subjects they
 * apply to. Check methods return booleans. Overloads without a User parameter leave the choice of
 * user to the implementation. Overloads take either a Permission object or a String key, and
 * getPermissionByKey connects the two.
 */
package net.belsavia.ehelpdesk.service.acl;

import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.acl.GlobalPermissionEntry;
import net.belsavia.ehelpdesk.domain.acl.Permission;
import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;
import net.belsavia.ehelpdesk.domain.acl.PermissionSchemeEntry;
import net.belsavia.ehelpdesk.domain.acl.PermissionSubject;
import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;

public interface PermissionService {
    /**
     * Has no user parameter, unlike the overload below it.
     */
    boolean hasSecurityLevel(SecurityLevel securityLevel);
    boolean hasSecurityLevel(User user, SecurityLevel securityLevel);
    
    boolean hasGlobalPermission(String permissionKey);
    boolean hasGlobalPermission(User user, Permission permission);
    boolean hasGlobalPermission(User user, String permissionKey);

    boolean hasGroupPermission(User user, Permission permission, Group group);
    boolean hasGroupPermission(User user, String permissionKey, Group group);
    /**
     * Takes no group, unlike the two overloads above it.
     */
    boolean hasGroupPermission(User user, String permissionKey);
    
    boolean hasGroupPermission( String permissionKey, Group group );

    /**
     * Answers for one user and one ticket; getMasterTemplatesForUser similarly returns a set of
     * template masters for a single user.
     */
    boolean canUserViewTicket(User user, Ticket ticket);

    Permission getPermissionByKey(String key);
    Permission getPermissionById(Integer id);

    List<Permission> getGlobalPermissions();

    List<Permission> getSchemePermissions();

    List<Permission> getGroupPermissions();

    List<Permission> getFieldPermissionsByModelName(String modelName);
    void savePermission(Permission permission);
    void deletePermission(Permission permission);

    List<PermissionScheme> getPermissionSchemes();
    PermissionScheme getPermissionSchemeById(Integer id);

    void savePermissionScheme(PermissionScheme permissionScheme);
    void deletePermissionScheme(PermissionScheme permissionScheme);

    /**
     * Returns the single global entry for one permission, while getGlobalPermissionEntries lists
     * all of them.
     */
    GlobalPermissionEntry getGlobalPermissionEntry(Permission permission);
    void saveGlobalPermissionEntry(GlobalPermissionEntry entry);
    void deleteGlobalPermissionEntry(GlobalPermissionEntry entry);
    void savePermissionSchemeEntry(PermissionSchemeEntry entry);
    List<GlobalPermissionEntry> getGlobalPermissionEntries();

    /**
     * Looks up an entry by the pair of scheme and permission.
     */
    PermissionSchemeEntry getPermissionSchemeEntry(PermissionScheme permScheme, Permission permission);

    List<PermissionSubject> getPermissionSubjects();
    PermissionSubject getPermissionSubjectByModelClass(String modelClass);
    /**
     * Subjects can be found by model class alone, by model class and field, or by model name and
     * field; field permissions are listed by model name in the same way.
     */
    PermissionSubject getPermissionSubjectByModelClassAndField(String modelClass, String fieldName);
    PermissionSubject getPermissionSubjectByModelNameAndField(String modelName, String fieldName);
    void savePermissionSubject(PermissionSubject permissionSubject);

	Set<TicketTemplateMaster> getMasterTemplatesForUser(User user);
}

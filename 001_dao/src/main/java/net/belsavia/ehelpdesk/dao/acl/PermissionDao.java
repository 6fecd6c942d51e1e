/*
 * Declares the persistence contract for access-control data: permissions, the schemes that group
 * them, global and per-scheme permission entries, and permission subjects keyed by model class,
 * model name and field. Callers fetch permissions by key, id or category (global, scheme, group,
 * field), then read or save the entries that tie a permission to the global set or to a scheme.
 * Only declarations appear here, so storage behaviour depends on the implementation wired in.
 */
package net.belsavia.ehelpdesk.dao.acl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.GlobalPermissionEntry;
import net.belsavia.ehelpdesk.domain.acl.Permission;
import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;
import net.belsavia.ehelpdesk.domain.acl.PermissionSchemeEntry;
import net.belsavia.ehelpdesk.domain.acl.PermissionSubject;

public interface PermissionDao {
	
	public GlobalPermissionEntry getGlobalPermissionEntry(
			Permission permission);
	
	public Permission getPermissionByKey(String key);

	public List<Permission> getGlobalPermissions();
	
	public List<Permission> getSchemePermissions();
	
	public List<Permission> getFieldPermissionsByModelName(String modelName);
	
	public void savePermission(Permission permission);
	
	public void deletePermission(Permission permission);
	
	public List<PermissionScheme> getPermissionSchemes();
	
	public void savePermissionScheme(PermissionScheme permissionScheme);
	
	public void deletePermissionScheme(PermissionScheme permissionScheme);
	
	public void saveGlobalPermissionEntry(GlobalPermissionEntry globalPermissionEntry);
	
	public void deleteGlobalPermissionEntry(GlobalPermissionEntry globalPermissionEntry);
	
	public void savePermissionSchemeEntry(PermissionSchemeEntry permissionSchemeEntry);

	public List<GlobalPermissionEntry> getGlobalPermissionEntries();

    public Permission getPermissionById(Integer id);

    public PermissionScheme getPermissionSchemeById(Integer id);

    public List<Permission> getGroupPermissions();

    /**
     * Takes both a scheme and a permission and returns one entry, so callers get at most one entry
     * per scheme and permission pair.
     */
    public PermissionSchemeEntry getPermissionSchemeEntry(PermissionScheme scheme, Permission permission);

    public List<PermissionSubject> getPermissionSubjects();

    public PermissionSubject getPermissionSubjectByModelClass(String s);

    public PermissionSubject getPermissionSubjectByModelClassAndField(String modelClass, String modelField);

    public PermissionSubject getPermissionSubjectByModelNameAndField(String modelName, String modelField);

    public void savePermissionSubject(PermissionSubject subject);
}

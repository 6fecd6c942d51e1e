/*
 * Contract for seeding access-control data: an init entry point, parsers that turn permissions,
 * global permission entries and permission schemes into data objects, and loading of a default
 * scheme.
 */
package net.belsavia.ehelpdesk.service.acl;

import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;
import net.belsavia.ehelpdesk.service.acl.dataobj.GlobalPermEntriesDataObj;
import net.belsavia.ehelpdesk.service.acl.dataobj.PermSchemesDataObj;
import net.belsavia.ehelpdesk.service.acl.dataobj.PermissionDataObj;

public interface PermissionInitializerService {
    public void init();
    public PermissionDataObj parsePermissions();
    public GlobalPermEntriesDataObj parseGlobalPermEntries();
    public PermSchemesDataObj parsePermissionSchemes();
    public void loadDefaultPermissionScheme(PermissionScheme defaultScheme);
}

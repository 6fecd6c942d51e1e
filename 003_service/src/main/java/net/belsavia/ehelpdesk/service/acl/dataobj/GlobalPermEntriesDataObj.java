/*
 * Holds a list of global permission entries behind a getter and setter. The list starts as an
 * empty ArrayList, so a fresh object returns an empty list rather than null until the setter
 * replaces it.
 */
package net.belsavia.ehelpdesk.service.acl.dataobj;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.GlobalPermissionEntry;

public class GlobalPermEntriesDataObj {

    private List<GlobalPermissionEntry> globalPermEntries = new ArrayList<GlobalPermissionEntry>();

    public List<GlobalPermissionEntry> getGlobalPermEntries() {
        return globalPermEntries;
    }

    public void setGlobalPermEntries(List<GlobalPermissionEntry> globalPermEntries) {
        this.globalPermEntries = globalPermEntries;
    }
}

/*
 * Top-level holder for an SLA status view: a list of SLAStatusGroup entries, each carrying its own
 * technician rows.
 */
package net.belsavia.ehelpdesk.web.domain.sla;

import java.util.ArrayList;
import java.util.List;

public class SLAStatus {

    List<SLAStatusGroup> groups;

    public SLAStatus() {
        // Starts with an empty list, so getGroups never returns null unless setGroups is given
        // null.
        this.groups = new ArrayList<SLAStatusGroup>();
    }

    public List<SLAStatusGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<SLAStatusGroup> groups) {
        this.groups = groups;
    }
}

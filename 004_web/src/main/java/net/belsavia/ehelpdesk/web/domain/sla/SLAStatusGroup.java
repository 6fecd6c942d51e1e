/*
 * One group in the SLA status structure: an id, a name, a flag set by callers and the
 * SLAStatusTech rows for that group, all held in plain fields with getters and setters.
 */
package net.belsavia.ehelpdesk.web.domain.sla;

import java.util.List;

public class SLAStatusGroup {

    Integer id;
    String name;
    boolean slaModelPresent;
    /**
     * Unlike SLAStatus.groups, this list is null until setTechnicians is called, so readers must
     * handle a missing list.
     */
    List<SLAStatusTech> technicians;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSlaModelPresent() {
        return slaModelPresent;
    }

    public List<SLAStatusTech> getTechnicians() {
        return technicians;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlaModelPresent(boolean slaModelPresent) {
        this.slaModelPresent = slaModelPresent;
    }

    public void setTechnicians(List<SLAStatusTech> technicians) {
        this.technicians = technicians;
    }
}

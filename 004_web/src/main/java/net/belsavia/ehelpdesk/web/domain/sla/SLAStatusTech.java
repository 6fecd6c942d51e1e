/*
 * One technician row in the SLA status structure, held in an SLAStatusGroup's list. It holds a
 * display name, a role, a techId and six Integer values: response and resolution, each split into
 * in-progress, met and breached. Every field is written and read only through its own getter and
 * setter, with no checks or derived values.
 */
package net.belsavia.ehelpdesk.web.domain.sla;

public class SLAStatusTech {

    String displayName;
    String role;
    /**
     * All six values are boxed Integers that stay null until set, so unboxing one in arithmetic or
     * a primitive comparison throws NullPointerException. Callers must set every one, or test for
     * null before use.
     */
    Integer responseInProgress;
    Integer responseMet;
    Integer responseBreached;
    Integer resolutionInProgress;
    Integer resolutionMet;
    Integer resolutionBreached;

    /**
     * Also null until setTechId is called, since no constructor or initializer assigns it.
     */
    Integer techId;

    public String getDisplayName() {
        return displayName;
    }

    public String getRole() {
        return role;
    }

    public Integer getResponseInProgress() {
        return responseInProgress;
    }

    public Integer getResponseMet() {
        return responseMet;
    }

    public Integer getResponseBreached() {
        return responseBreached;
    }

    public Integer getResolutionInProgress() {
        return resolutionInProgress;
    }

    public Integer getResolutionMet() {
        return resolutionMet;
    }

    public Integer getResolutionBreached() {
        return resolutionBreached;
    }

    public Integer getTechId() {
        return techId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setResponseInProgress(Integer responseInProgress) {
        this.responseInProgress = responseInProgress;
    }

    public void setResponseMet(Integer responseMet) {
        this.responseMet = responseMet;
    }

    public void setResponseBreached(Integer responseBreached) {
        this.responseBreached = responseBreached;
    }

    public void setResolutionInProgress(Integer resolutionInProgress) {
        this.resolutionInProgress = resolutionInProgress;
    }

    public void setResolutionMet(Integer resolutionMet) {
        this.resolutionMet = resolutionMet;
    }

    public void setResolutionBreached(Integer resolutionBreached) {
        this.resolutionBreached = resolutionBreached;
    }

    public void setTechId(Integer techId) {
        this.techId = techId;
    }
}

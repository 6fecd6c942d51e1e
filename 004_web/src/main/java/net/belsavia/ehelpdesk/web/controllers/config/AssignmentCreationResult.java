/*
 * Holds two int tallies, created and duplicate, both starting at zero; callers bump each by one
 * per item or overwrite them through the setters.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

public class AssignmentCreationResult {
    private int created;
    private int duplicate;

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getDuplicate() {
        return duplicate;
    }

    public void setDuplicate(int duplicate) {
        this.duplicate = duplicate;
    }

    public void incrementCreated() {
        this.created++;
    }

    public void incrementDuplicate() {
        this.duplicate++;
    }
}

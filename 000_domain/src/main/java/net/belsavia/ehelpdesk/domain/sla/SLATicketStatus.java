/*
 * Records how one ticket stands against one SLA rule: whether its response and resolution targets
 * are complete or breached, and the minute at which each was completed. Each row links a ticket
 * and a rule through two many-to-one columns, so several rows can point to the same ticket or the
 * same rule. inProgressTime is filled in at run time and is never stored.
 */
package net.belsavia.ehelpdesk.domain.sla;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import net.belsavia.ehelpdesk.domain.Ticket;

@Entity
public class SLATicketStatus {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Each status refers to exactly one ticket and one rule.
     */
    @ManyToOne
    @JoinColumn(name = "ticket_id")
    private Ticket ticket;

    @ManyToOne
    @JoinColumn(name = "rule_id")
    private Rule rule;

    /**
     * On a new instance all flags start false and both minute counts start at 0.
     */
    private boolean active;

    private boolean responseComplete;

    private boolean responseBreached;

    /**
     * Stored as int minutes, the same unit that Rule's getResponseTimeInMins returns.
     */
    private int responseCompletedTimeMins;

    private boolean resolutionComplete;

    private boolean resolutionBreached;

    private int resolutionCompletedTimeMins;

    /**
     * Transient, so it is not written to the database and is 0 on every loaded row until set.
     */
    @Transient
    private int inProgressTime;

    public SLATicketStatus() {
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isResponseComplete() {
        return responseComplete;
    }

    public void setResponseComplete(boolean responseComplete) {
        this.responseComplete = responseComplete;
    }

    public boolean isResponseBreached() {
        return responseBreached;
    }

    public void setResponseBreached(boolean responseBreached) {
        this.responseBreached = responseBreached;
    }

    public void setResponseCompletedTimeMins(int responseCompletedTimeMins) {
        this.responseCompletedTimeMins = responseCompletedTimeMins;
    }

    public boolean isResolutionComplete() {
        return resolutionComplete;
    }

    public void setResolutionComplete(boolean resolutionComplete) {
        this.resolutionComplete = resolutionComplete;
    }

    public boolean isResolutionBreached() {
        return resolutionBreached;
    }

    public void setResolutionBreached(boolean resolutionBreached) {
        this.resolutionBreached = resolutionBreached;
    }

    public void setResolutionCompletedTimeMins(int resolutionCompletedTimeMins) {
        this.resolutionCompletedTimeMins = resolutionCompletedTimeMins;
    }

    public int getInProgressTime() {
        return inProgressTime;
    }

    public void setInProgressTime(int inProgressTime) {
        this.inProgressTime = inProgressTime;
    }
}

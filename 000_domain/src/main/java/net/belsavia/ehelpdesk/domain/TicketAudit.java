/*
 * JPA entity recording one change to a ticket field: which property changed, its text before and
 * after, when it happened, and the user and user group ids that go with it. Each row points to its
 * ticket through the ticket_id foreign key, and the id is filled in by the database on insert. The
 * getters and setters only copy values, so this class does no ordering or validation of audit
 * rows.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class TicketAudit {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Kept out of JSON output, so serialising an audit row does not pull in its whole ticket.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "ticket_id")
    private Ticket ticket;

    private String property;

    /**
     * The before and after values are each held as text with a column length of 4000 characters.
     */
    @Column(length = 4000)
    private String beforeValue;

    @Column(length = 4000)
    private String afterValue;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateStamp;

    /**
     * Held as a plain id rather than a relation, so loading an audit row makes no join to a user
     * or group.
     */
    private Integer assignedUserId;

    private Integer assignedUserGroupId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getBeforeValue() {
        return beforeValue;
    }

    public void setBeforeValue(String beforeValue) {
        this.beforeValue = beforeValue;
    }

    public String getAfterValue() {
        return afterValue;
    }

    public void setAfterValue(String afterValue) {
        this.afterValue = afterValue;
    }

    public Date getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(Date dateStamp) {
        this.dateStamp = dateStamp;
    }

    public Integer getAssignedUserId() {
        return assignedUserId;
    }

    public void setAssignedUserId(Integer assignedUserId) {
        this.assignedUserId = assignedUserId;
    }

    public Integer getAssignedUserGroupId() {
        return assignedUserGroupId;
    }

    public void setAssignedUserGroupId(Integer assignedUserGroupId) {
        this.assignedUserGroupId = assignedUserGroupId;
    }
}

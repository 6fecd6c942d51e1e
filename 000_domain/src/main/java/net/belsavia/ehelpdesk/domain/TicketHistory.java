/*
 * JPA entity for one note entry on a ticket: a subject and a large-object note written by a user
 * at a given time, flagged active or not, tagged with a security level and carrying attachments.
 * The ticket link owns the ticket_id foreign key and is hidden from JSON. Attachments are linked
 * through a separate join table, and every persistence operation on the entry cascades to them.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;

@Entity
public class TicketHistory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Hidden from JSON so that serialising a history entry does not include its owning ticket.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "ticket_id")
    private Ticket ticket;

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    private String subject;

    @Lob
    private String note;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    /**
     * Primitive boolean, so a new entry starts inactive until setActive(true) is called.
     */
    private boolean active;

    @ManyToOne
    @JoinColumn(name = "securityLevel_id")
    private SecurityLevel securityLevel;

    /**
     * Attachments are linked through the TicketHistory_Attachment join table rather than a foreign
     * key on the attachment row. With CascadeType.ALL, saving or deleting the entry also saves or
     * deletes its attachments. The set starts empty so callers can add to it without a null check.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "TicketHistory_Attachment",
            joinColumns = @JoinColumn(name = "ticketHistory_id"),
            inverseJoinColumns = @JoinColumn(name = "attachment_id"))
    private Set<Attachment> attachments = new HashSet<Attachment>();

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(SecurityLevel securityLevel) {
        this.securityLevel = securityLevel;
    }

    public Set<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Set<Attachment> attachments) {
        this.attachments = attachments;
    }
}

/*
 * JPA entity recording that a ticket was in a given status at a given moment, so rows that share a
 * ticket_id trace that ticket's status changes. Neither link cascades, so the ticket and the
 * status must already be persistent when a row is saved.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class TicketStatusHistory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "ticket_id")
    private Ticket ticket;

    @ManyToOne
    @JoinColumn(name = "status_id")
    private Status status;

    /**
     * TemporalType.TIMESTAMP keeps the time of day as well as the date, so two changes on the same
     * day can still be told apart.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date changedDate;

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

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getChangedDate() {
        return changedDate;
    }

    public void setChangedDate(Date changedDate) {
        this.changedDate = changedDate;
    }
}

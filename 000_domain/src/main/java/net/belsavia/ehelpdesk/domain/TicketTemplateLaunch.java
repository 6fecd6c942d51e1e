/*
 * JPA entity grouping the tickets created in one launch of a TicketTemplateMaster. It points to
 * its master through ticketTemplateMaster_id. The ticket set is the inverse side, mapped by each
 * Ticket's ticketTemplateLaunch field, so adding a ticket to this set alone writes no foreign key;
 * the ticket's own field must be set as well.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class TicketTemplateLaunch {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "ticketTemplateMaster_id")
    private TicketTemplateMaster ticketTemplateMaster;

    /**
     * Hidden from JSON so that serialising a launch does not include every ticket it produced.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "ticketTemplateLaunch")
    private Set<Ticket> tickets = new HashSet<Ticket>();

    public TicketTemplateLaunch() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public TicketTemplateMaster getTicketTemplateMaster() {
        return ticketTemplateMaster;
    }

    public void setTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster) {
        this.ticketTemplateMaster = ticketTemplateMaster;
    }

    public Set<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(Set<Ticket> tickets) {
        this.tickets = tickets;
    }
}

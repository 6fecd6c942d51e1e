/*
 * Persists one ticket tab that belongs to a user. A tab has a name, an ordering number, active and
 * oob flags, and a link to a TicketFilter.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

@Entity
public class MyTicketTab {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Boxed Integer, so a tab can be stored with no position; because the mapping annotations sit
     * on fields, column names come from field names.
     */
    private Integer order;

    private boolean active = true;

    private boolean oob;

    /**
     * Many tabs can point at one user and at one filter; each link is a foreign key column in this
     * table.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    @ManyToOne
    @JoinColumn(name = "ticketFilter_id")
    private TicketFilter ticketFilter;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The accessors are named isOOB and setOOB while the field is oob; bean tools see a property
     * called OOB, whereas JPA with field access maps the column from oob.
     */
    public boolean isOOB() {
        return oob;
    }

    public void setOOB(boolean oob) {
        this.oob = oob;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public TicketFilter getTicketFilter() {
        return ticketFilter;
    }

    public void setTicketFilter(TicketFilter ticketFilter) {
        this.ticketFilter = ticketFilter;
    }
}

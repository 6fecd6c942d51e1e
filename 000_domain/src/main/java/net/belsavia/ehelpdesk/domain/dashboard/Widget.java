/*
 * Persists one dashboard widget that links a dashboard to a TicketFilter, each through its own
 * foreign key column.
 */
package net.belsavia.ehelpdesk.domain.dashboard;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

@Entity
public class Widget {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of Dashboard.widgets, written to dashboard_id. Hidden from JSON, so a serialized
     * widget carries no dashboard.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "dashboard_id")
    private Dashboard dashboard;

    /**
     * Many widgets may point at the same TicketFilter, and nothing here cascades to it.
     */
    @ManyToOne
    @JoinColumn(name = "ticketFilter_id")
    private TicketFilter ticketFilter;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    public TicketFilter getTicketFilter() {
        return ticketFilter;
    }

    public void setTicketFilter(TicketFilter ticketFilter) {
        this.ticketFilter = ticketFilter;
    }
}

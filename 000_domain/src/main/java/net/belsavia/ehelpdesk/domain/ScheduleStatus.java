/*
 * Maps a schedule status entity that holds only an id and a set of ticket priorities.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity
public class ScheduleStatus {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * This side owns the ScheduleStatus_TicketPriority join table, so adding to or removing from
     * priorities writes or deletes its rows; the HashSet relies on TicketPriority's equals and
     * hashCode to drop duplicates.
     */
    @ManyToMany
    @JoinTable(name = "ScheduleStatus_TicketPriority",
            joinColumns = @JoinColumn(name = "scheduleStatus_id"),
            inverseJoinColumns = @JoinColumn(name = "priority_id"))
    private Set<TicketPriority> priorities = new HashSet<TicketPriority>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Set<TicketPriority> getPriorities() {
        return priorities;
    }

    public void setPriorities(Set<TicketPriority> priorities) {
        this.priorities = priorities;
    }
}

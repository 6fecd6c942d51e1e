/*
 * JPA entity grouping a set of ticket templates under one name and group, with a privified flag,
 * an active flag that starts true and an optional recurrence schedule. It is the inverse side of
 * both its templates and its schedule, which hold the foreign keys. Every persistence operation
 * still cascades to them, so saving or deleting a master also saves or deletes them.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity
public class TicketTemplateMaster {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    private boolean privified;

    private boolean active = true;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    /**
     * RecurrenceSchedule holds the foreign key, so the schedule's own ticketTemplateMaster field
     * must point back here for the link to be stored.
     */
    @OneToOne(mappedBy = "ticketTemplateMaster", cascade = CascadeType.ALL)
    private RecurrenceSchedule recurrenceSchedule;

    /**
     * Likewise, each TicketTemplate's master field must be set, because adding a template to this
     * set alone writes no master_id.
     */
    @OneToMany(mappedBy = "master", cascade = CascadeType.ALL)
    private Set<TicketTemplate> ticketTemplates = new HashSet<TicketTemplate>();

    public TicketTemplateMaster() {
    }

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

    public boolean isPrivified() {
        return privified;
    }

    public void setPrivified(boolean privified) {
        this.privified = privified;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public RecurrenceSchedule getRecurrenceSchedule() {
        return recurrenceSchedule;
    }

    public void setRecurrenceSchedule(RecurrenceSchedule recurrenceSchedule) {
        this.recurrenceSchedule = recurrenceSchedule;
    }

    public Set<TicketTemplate> getTicketTemplates() {
        return ticketTemplates;
    }

    public void setTicketTemplates(Set<TicketTemplate> ticketTemplates) {
        this.ticketTemplates = ticketTemplates;
    }
}

/*
 * JPA entity naming one way a ticket can be resolved, with a sort value, an active flag that
 * starts true and a reserved marker.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class TicketResolution {

    /**
     * Fixed id for the unresolved resolution; it names a row only when that row's generated id is
     * 1.
     */
    public static final Integer UNRESOLVED = 1;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    private Integer order;

    /**
     * New resolutions start active unless setActive(false) is called.
     */
    private boolean active = true;

    private Integer reserved;

    public TicketResolution() {
    }

    /**
     * Sets only the name; the id stays null until the entity is persisted and order and reserved
     * stay null.
     */
    public TicketResolution(String name) {
        this.name = name;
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

    public Integer getReserved() {
        return reserved;
    }

    public void setReserved(Integer reserved) {
        this.reserved = reserved;
    }
}

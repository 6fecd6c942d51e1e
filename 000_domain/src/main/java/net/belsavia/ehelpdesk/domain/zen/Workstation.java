/*
 * Read-only JPA entity for a workstation row keyed by a 16-byte binary id. It holds a name and the
 * primary user as a plain string rather than a link to a user entity, and its fields are set only
 * by the persistence provider.
 */
package net.belsavia.ehelpdesk.domain.zen;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Workstation {

    @Id
    @Column(length = 16, columnDefinition = "binary(16)")
    private byte[] id;

    private String name;

    private String primaryUser;

    public Workstation() {
    }

    public byte[] getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryUser() {
        return primaryUser;
    }
}

/*
 * JPA entity for a device row keyed by a 16-byte binary value, with a name; having only getters,
 * it is filled by the persistence provider.
 */
package net.belsavia.ehelpdesk.domain.zen;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Device {

    @Id
    @Column(length = 16, columnDefinition = "binary(16)")
    private byte[] zuid;

    private String name;

    public Device() {
    }

    public byte[] getZuid() {
        return zuid;
    }

    public String getName() {
        return name;
    }
}

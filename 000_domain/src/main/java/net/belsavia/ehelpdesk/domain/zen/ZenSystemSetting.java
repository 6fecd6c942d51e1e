/*
 * Read-only JPA entity for a named setting value, keyed by a 16-byte binary id.
 */
package net.belsavia.ehelpdesk.domain.zen;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class ZenSystemSetting {

    @Id
    @Column(length = 16, columnDefinition = "binary(16)")
    private byte[] id;

    private String name;

    /**
     * The value column is widened to 4000 characters so that long setting values fit.
     */
    @Column(length = 4000)
    private String value;

    public ZenSystemSetting() {
    }

    public byte[] getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Read-only JPA entity that pairs a user and a device through two 16-byte binary columns, keyed by
 * its own 16-byte binary id. There are no setters, so instances come from rows the persistence
 * provider loads.
 */
package net.belsavia.ehelpdesk.domain.zen;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class UserPrimaryDeviceInformation {

    @Id
    @Column(length = 16, columnDefinition = "binary(16)")
    private byte[] id;

    /**
     * Stored as raw bytes, not as a mapped relation, so matching it against a Device key means
     * comparing array contents, not references.
     */
    @Column(length = 16, columnDefinition = "binary(16)")
    private byte[] userZuid;

    @Column(length = 16, columnDefinition = "binary(16)")
    private byte[] deviceZuid;

    public UserPrimaryDeviceInformation() {
    }

    public byte[] getId() {
        return id;
    }

    public byte[] getUserZuid() {
        return userZuid;
    }

    public byte[] getDeviceZuid() {
        return deviceZuid;
    }
}

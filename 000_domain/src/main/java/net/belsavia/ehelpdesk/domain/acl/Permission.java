/*
 * Names a permission by a key, with a free-form type string and the PermissionSubject it refers
 * to.
 */
package net.belsavia.ehelpdesk.domain.acl;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Permission {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * unique=true adds a unique constraint when the schema is generated from these mappings, so
     * the database rejects a second row with the same key.
     */
    @Column(unique = true)
    private String key;

    private String type;

    @ManyToOne
    @JoinColumn(name = "permissionSubject_id")
    private PermissionSubject permissionSubject;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }
}

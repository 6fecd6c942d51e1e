/*
 * Names a security level and attaches the PermissionActors that hold its roles. Loading a level
 * also loads its actors, since one-to-one defaults to eager, and their roles, which are fetched
 * eagerly there.
 */
package net.belsavia.ehelpdesk.domain.acl;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
public class SecurityLevel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Unique when the schema comes from these mappings, so two levels cannot share a name.
     */
    @Column(unique = true)
    private String name;

    /**
     * Cascade ALL stores, merges and deletes the actors row together with the level.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "permissionActors_id")
    private PermissionActors permissionActors;

    public SecurityLevel() {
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

    public PermissionActors getPermissionActors() {
        return permissionActors;
    }

    public void setPermissionActors(PermissionActors permissionActors) {
        this.permissionActors = permissionActors;
    }
}

/*
 * Holds the set of Roles attached to a permission grant or security level, stored in the
 * PermissionActors_Role join table.
 */
package net.belsavia.ehelpdesk.domain.acl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import net.belsavia.ehelpdesk.domain.Role;

@Entity
public class PermissionActors {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Fetched eagerly, so the roles come loaded with the actors row. This side owns the join
     * table, so adding a Role to this set is what writes the link row.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "PermissionActors_Role",
            joinColumns = @JoinColumn(name = "permissionActors_id"),
            inverseJoinColumns = @JoinColumn(name = "role_id"))
    private Set<Role> roles = new HashSet<Role>();

    public PermissionActors() {
    }

    public Integer getId() {
        return id;
    }

    public Set<Role> getRoles() {
        return roles;
    }

    public void setRoles(Set<Role> roles) {
        this.roles = roles;
    }

    /**
     * Adds each given role to the live set. A role already present is skipped by the HashSet, a
     * call with no arguments adds nothing, and a null array throws NullPointerException.
     */
    public void addRole(Role... roles) {
        Collections.addAll(this.roles, roles);
    }
}

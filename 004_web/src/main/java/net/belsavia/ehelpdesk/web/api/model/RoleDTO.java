/*
 * Mutable bean pairing a Role with its id and an active flag; active is a primitive, so an unset
 * value reads as false.
 */
package net.belsavia.ehelpdesk.web.api.model;

import net.belsavia.ehelpdesk.domain.Role;

public class RoleDTO {
    private Integer id;
    private boolean active;
    private Role role;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}

/*
 * Persists one user's holding of one role, with an active flag and the set of UserRoleGroup rows
 * under that holding. The userRoleGroups set is the inverse side of UserRoleGroup.userRole, so a
 * link is stored only when the UserRoleGroup's own userRole is set. No cascade is declared, so
 * each UserRoleGroup must also be saved on its own.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class UserRole {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    @ManyToOne
    @JoinColumn(name = "role_id")
    private Role role;

    /**
     * New links start active until setActive(false) is called.
     */
    private boolean active = true;

    /**
     * Left out of JSON, which also stops a loop back through UserRoleGroup.userRole. Whenever a
     * UserRole is loaded, this set is loaded eagerly by a separate select rather than by a join.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "userRole", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private Set<UserRoleGroup> userRoleGroups = new HashSet<UserRoleGroup>();

    public UserRole() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Set<UserRoleGroup> getUserRoleGroups() {
        return userRoleGroups;
    }

    public void setUserRoleGroups(Set<UserRoleGroup> userRoleGroups) {
        this.userRoleGroups = userRoleGroups;
    }
}

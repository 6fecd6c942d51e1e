/*
 * Ties a UserRole to a Group and holds the assignments made under that pairing. Both many-to-one
 * links are owning sides, so the userRole_id and group_id columns are written from these fields.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class UserRoleGroup {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "userRole_id")
    private UserRole userRole;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    /**
     * Cascade ALL persists, merges and removes each Assignment together with this row. The
     * Assignment side owns the foreign key, so its userRoleGroup must point here for the link to
     * be stored. JSON output skips the set.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "userRoleGroup", cascade = CascadeType.ALL)
    private Set<Assignment> assignments = new HashSet<Assignment>();

    public UserRoleGroup() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public UserRole getUserRole() {
        return userRole;
    }

    public void setUserRole(UserRole userRole) {
        this.userRole = userRole;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Set<Assignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(Set<Assignment> assignments) {
        this.assignments = assignments;
    }
}

/*
 * JPA entity for a help desk user: login and bcrypt hash, personal details, a second login and
 * password pair, an LDAP DN, a location, phones, addresses and role memberships. Phones and
 * addresses are owned through user_id foreign keys with cascade and orphan removal. Roles come
 * from UserRole rows that point back to the user and are loaded eagerly. getDisplayName builds a
 * name from the name fields on each call. getRoles, getGroups and isAdmin walk the memberships on
 * each call and skip inactive ones.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
public class User {

    /**
     * Fixed id for the administrator user; it refers to whichever row has generated id 1.
     */
    public static final Integer ADMIN_ID = 1;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * The database enforces that no two users share a login id.
     */
    @Column(unique = true)
    private String loginId;

    /**
     * Ignored by JSON in both directions, so the hash is neither sent in responses nor set from
     * request bodies.
     */
    @JsonIgnore
    private String bcryptPassword;

    /**
     * Not persisted, so any value set here is lost when the user is reloaded.
     */
    @Transient
    private String changePassword;

    private String salutation;

    private String firstName;

    private String middleName;

    private String lastName;

    private String email;

    private String colLoginId;

    /**
     * WRITE_ONLY lets JSON input set this value but leaves it out of JSON output. Unlike
     * bcryptPassword, it is stored as given, with no hashing in this class.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String colPassword;

    @Transient
    private String changeColPassword;

    @Column(length = 1000)
    private String ldapDN;

    private String gender;

    @Column(length = 4000)
    private String comments;

    private String creator;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastLogin;

    private boolean active = true;

    private boolean onVacation;

    @ManyToOne
    @JoinColumn(name = "location_id")
    private Location location;

    /**
     * Unidirectional one-to-many with the user_id foreign key on the phone rows. Because of
     * orphanRemoval, a phone removed from this set is deleted. The LinkedHashSet keeps the
     * insertion order in memory.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "user_id")
    private Set<Phone> phone = new LinkedHashSet<Phone>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "user_id")
    private Set<Address> address = new LinkedHashSet<Address>();

    /**
     * Inverse side, mapped by UserRole.user. It is loaded eagerly with FetchMode.SELECT, so each
     * loaded user runs a separate query for its roles instead of a join.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "user", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @Fetch(FetchMode.SELECT)
    private Set<UserRole> userRoles = new HashSet<UserRole>();

    public User() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getBcryptPassword() {
        return bcryptPassword;
    }

    public void setBcryptPassword(String bcryptPassword) {
        this.bcryptPassword = bcryptPassword;
    }

    public String getChangePassword() {
        return changePassword;
    }

    public void setChangePassword(String changePassword) {
        this.changePassword = changePassword;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Each name part is trimmed, the two are joined with a space, and the result is trimmed again,
     * so a missing part leaves no stray space. For example, firstName " Ann " with a null lastName
     * gives "Ann". When both parts are blank or null, loginId is returned instead.
     */
    public String getDisplayName() {
        String name = StringUtils.trimToEmpty(StringUtils.trimToEmpty(firstName) + " " + StringUtils.trimToEmpty(lastName));
        return StringUtils.isBlank(name) ? loginId : name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getColLoginId() {
        return colLoginId;
    }

    public void setColLoginId(String colLoginId) {
        this.colLoginId = colLoginId;
    }

    public String getColPassword() {
        return colPassword;
    }

    public void setColPassword(String colPassword) {
        this.colPassword = colPassword;
    }

    public String getChangeColPassword() {
        return changeColPassword;
    }

    public void setChangeColPassword(String changeColPassword) {
        this.changeColPassword = changeColPassword;
    }

    public String getLdapDN() {
        return ldapDN;
    }

    public void setLdapDN(String ldapDN) {
        this.ldapDN = ldapDN;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOnVacation() {
        return onVacation;
    }

    public void setOnVacation(boolean onVacation) {
        this.onVacation = onVacation;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Set<Phone> getPhone() {
        return phone;
    }

    public void setPhone(Set<Phone> phone) {
        this.phone = phone;
    }

    public Set<Address> getAddress() {
        return address;
    }

    public void setAddress(Set<Address> address) {
        this.address = address;
    }

    public Set<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(Set<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    /**
     * Returns the names of roles on active memberships that have a role set. The order follows the
     * HashSet iteration order, which is not fixed. If the same role comes through two active
     * memberships, its name appears twice.
     */
    public List<String> getRoles() {
        List<String> roles = new ArrayList<String>();
        for (UserRole userRole : userRoles) {
            if (userRole.isActive() && userRole.getRole() != null) {
                roles.add(userRole.getRole().getName());
            }
        }
        return roles;
    }

    /**
     * Collects the group of each UserRoleGroup under every active membership and skips null
     * groups. The LinkedHashSet drops any group equal to one already added and keeps the order in
     * which groups were first seen.
     */
    public Set<Group> getGroups() {
        Set<Group> groups = new LinkedHashSet<Group>();
        for (UserRole userRole : userRoles) {
            if (!userRole.isActive()) {
                continue;
            }
            for (UserRoleGroup userRoleGroup : userRole.getUserRoleGroups()) {
                if (userRoleGroup.getGroup() != null) {
                    groups.add(userRoleGroup.getGroup());
                }
            }
        }
        return groups;
    }

    /**
     * Returns true at the first active membership whose role has isAdmin set. It returns false
     * when there are no memberships or only inactive ones, and it never checks the user's id
     * against ADMIN_ID.
     */
    public boolean isAdmin() {
        for (UserRole userRole : userRoles) {
            if (userRole.isActive() && userRole.getRole() != null && userRole.getRole().isAdmin()) {
                return true;
            }
        }
        return false;
    }
}

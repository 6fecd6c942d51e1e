/*
 * Persists one self-service portal. It has a name and title, optional links to a
 * SelfServicePortalHeading, a Group and a Location, and two access flags. Each link is a foreign
 * key column in this table, so many portals may share one heading, group or location.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class SelfServicePortal {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    private String title;

    @ManyToOne
    @JoinColumn(name = "selfServicePortalHeading_id")
    private SelfServicePortalHeading selfServicePortalHeading;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "location_id")
    private Location location;

    /**
     * Both flags are plain booleans, false for a new portal until set.
     */
    private boolean allowNonUsers;

    private boolean createAccount;

    public SelfServicePortal() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SelfServicePortalHeading getSelfServicePortalHeading() {
        return selfServicePortalHeading;
    }

    public void setSelfServicePortalHeading(SelfServicePortalHeading selfServicePortalHeading) {
        this.selfServicePortalHeading = selfServicePortalHeading;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * The getters use the get prefix rather than is, and bean tools still expose them as the
     * properties allowNonUsers and createAccount.
     */
    public boolean getAllowNonUsers() {
        return allowNonUsers;
    }

    public void setAllowNonUsers(boolean allowNonUsers) {
        this.allowNonUsers = allowNonUsers;
    }

    public boolean getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
    }
}

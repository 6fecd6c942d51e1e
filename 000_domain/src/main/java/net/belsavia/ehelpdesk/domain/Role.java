/*
 * Maps a named role as a JPA entity and recognises built-in roles by fixed ids, so callers can
 * test a role without comparing names.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Role {

    /**
     * The built-in ids run from 1 to 6; only admin, manager, technician and ROLE_WFPARTICIPANT_ID
     * have test methods below.
     */
    public static final Integer ROLE_ADMIN_ID = 1;
    public static final Integer ROLE_MANAGER_ID = 2;
    public static final Integer ROLE_TECHNICIAN_ID = 3;
    public static final Integer ROLE_USER_ID = 4;
    public static final Integer ROLE_MEMBER_ID = 5;
    public static final Integer ROLE_WFPARTICIPANT_ID = 6;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Each name may occur once; inserting a duplicate name fails at the database.
     */
    @Column(unique = true)
    private String name;

    public Role() {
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

    public boolean isAdmin() {
        // Compares with equals rather than == because both sides are boxed Integers; a role with a
        // null id, such as an unsaved one, matches none of these tests.
        return ROLE_ADMIN_ID.equals(id);
    }

    public boolean isManager() {
        return ROLE_MANAGER_ID.equals(id);
    }

    public boolean isTech() {
        return ROLE_TECHNICIAN_ID.equals(id);
    }

    public boolean isWfp() {
        return ROLE_WFPARTICIPANT_ID.equals(id);
    }
}

/*
 * Persistent named field tied to one LdapConfig through the ldapConfig_id column.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class LdapField {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Only this side holds the link. LdapConfig has no collection of fields, so finding the fields
     * of a config takes a query on this entity.
     */
    @ManyToOne
    @JoinColumn(name = "ldapConfig_id")
    private LdapConfig ldapConfig;

    /**
     * JPA requires a no-argument constructor to build instances from rows.
     */
    public LdapField() {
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

    public LdapConfig getLdapConfig() {
        return ldapConfig;
    }

    public void setLdapConfig(LdapConfig ldapConfig) {
        this.ldapConfig = ldapConfig;
    }
}

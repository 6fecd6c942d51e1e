/*
 * Carries one LDAP directory entry as a plain bean: dn, cn, givenName, sn and mail strings, a
 * person flag, a map of extra attributes and the LdapConfig it belongs to. Identity rests on dn
 * alone, compared without regard to case, so instances can sit in hash sets and maps keyed by
 * entry.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.HashMap;
import java.util.Map;

public class LdapUser {

    private String dn;

    private String cn;

    private String givenName;

    private String sn;

    private String mail;

    private boolean person;

    /**
     * Starts as an empty HashMap so callers can put values without a null check; setAttributes
     * replaces it with the caller's own map instance.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    private LdapConfig ldapConfig;

    public LdapUser() {
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public boolean isPerson() {
        return person;
    }

    public void setPerson(boolean person) {
        this.person = person;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public LdapConfig getLdapConfig() {
        return ldapConfig;
    }

    public void setLdapConfig(LdapConfig ldapConfig) {
        this.ldapConfig = ldapConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LdapUser)) {
            return false;
        }
        LdapUser other = (LdapUser) o;
        // Users match when their dn values differ only in case, e.g. "CN=Ann,DC=x" equals
        // "cn=ann,dc=x"; two null dn values also match.
        return dn != null ? dn.equalsIgnoreCase(other.dn) : other.dn == null;
    }

    @Override
    public int hashCode() {
        // Lowercases before hashing so case-only dn variants get the same hash, as equals
        // requires; a null dn hashes to 0.
        return dn != null ? dn.toLowerCase().hashCode() : 0;
    }
}

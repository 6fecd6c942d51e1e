/*
 * Persistent directory connection settings: server URL, base, bind login and password, extra
 * search bases, a filter, and the attributes for username and location. It also holds switches for
 * fallback, location creation and the integration as a whole.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

@Entity
public class LdapConfig {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * url, base, login and filter are ordinary string columns that start null.
     */
    private String url;

    private String base;

    private String login;

    private String password;

    /**
     * Transient, so this value is never stored and is null on every loaded instance. Only password
     * is persisted.
     */
    @Transient
    private String changePassword;

    /**
     * Element collection stored in its own table, keyed by this entity's id and fetched together
     * with the config. The list is therefore usable after the persistence context closes.
     * setBaseSearchList replaces the whole set of rows on save.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    private List<String> baseSearchList = new ArrayList<String>();

    private String filter;

    private String usernameAttribute;

    /**
     * The three boolean flags are primitive, so a new instance starts with ehdFallback,
     * createLocation and ldapIntegration all false.
     */
    private boolean ehdFallback;

    private String locationAttribute;

    private boolean createLocation;

    private boolean ldapIntegration;

    /**
     * JPA requires a no-argument constructor.
     */
    public LdapConfig() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getChangePassword() {
        return changePassword;
    }

    public void setChangePassword(String changePassword) {
        this.changePassword = changePassword;
    }

    public List<String> getBaseSearchList() {
        return baseSearchList;
    }

    public void setBaseSearchList(List<String> baseSearchList) {
        this.baseSearchList = baseSearchList;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getUsernameAttribute() {
        return usernameAttribute;
    }

    public void setUsernameAttribute(String usernameAttribute) {
        this.usernameAttribute = usernameAttribute;
    }

    public boolean isEhdFallback() {
        return ehdFallback;
    }

    public void setEhdFallback(boolean ehdFallback) {
        this.ehdFallback = ehdFallback;
    }

    public String getLocationAttribute() {
        return locationAttribute;
    }

    public void setLocationAttribute(String locationAttribute) {
        this.locationAttribute = locationAttribute;
    }

    public boolean isCreateLocation() {
        return createLocation;
    }

    public void setCreateLocation(boolean createLocation) {
        this.createLocation = createLocation;
    }

    public boolean isLdapIntegration() {
        return ldapIntegration;
    }

    public void setLdapIntegration(boolean ldapIntegration) {
        this.ldapIntegration = ldapIntegration;
    }
}

/*
 * Persists one named SAML configuration that can be switched on or off. Its columns hold the local
 * entity id and base URL, where metadata comes from, which keystore, alias and key password to
 * use, and the names of the fields that carry a user's email address, first name and last name.
 * Every value is a simple column, so the profile has no links to other entities.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class SAMLProfile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    /**
     * Plain boolean, so a new profile starts inactive until setActive(true) is called.
     */
    private boolean active;

    private String entityId;

    private String entityBaseURL;

    /**
     * Metadata and keystore are each described by an integer id paired with a string (the provider
     * or the location); nothing here requires either one of a pair to be set.
     */
    private Integer metadataId;

    private String metadataProvider;

    private Integer keystoreId;

    private String keystoreLocation;

    private String keystoreAlias;

    private String keystoreKeypass;

    /**
     * These three are nullable strings that hold field names for email, first name and last name,
     * not the user values themselves.
     */
    private String emailAddressFieldName;

    private String firstNameFieldName;

    private String lastNameFieldName;

    public SAMLProfile() {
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

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityBaseURL() {
        return entityBaseURL;
    }

    public void setEntityBaseURL(String entityBaseURL) {
        this.entityBaseURL = entityBaseURL;
    }

    public Integer getMetadataId() {
        return metadataId;
    }

    public void setMetadataId(Integer metadataId) {
        this.metadataId = metadataId;
    }

    public String getMetadataProvider() {
        return metadataProvider;
    }

    public void setMetadataProvider(String metadataProvider) {
        this.metadataProvider = metadataProvider;
    }

    public Integer getKeystoreId() {
        return keystoreId;
    }

    public void setKeystoreId(Integer keystoreId) {
        this.keystoreId = keystoreId;
    }

    public String getKeystoreLocation() {
        return keystoreLocation;
    }

    public void setKeystoreLocation(String keystoreLocation) {
        this.keystoreLocation = keystoreLocation;
    }

    public String getKeystoreAlias() {
        return keystoreAlias;
    }

    public void setKeystoreAlias(String keystoreAlias) {
        this.keystoreAlias = keystoreAlias;
    }

    public String getKeystoreKeypass() {
        return keystoreKeypass;
    }

    public void setKeystoreKeypass(String keystoreKeypass) {
        this.keystoreKeypass = keystoreKeypass;
    }

    public String getEmailAddressFieldName() {
        return emailAddressFieldName;
    }

    public void setEmailAddressFieldName(String emailAddressFieldName) {
        this.emailAddressFieldName = emailAddressFieldName;
    }

    public String getFirstNameFieldName() {
        return firstNameFieldName;
    }

    public void setFirstNameFieldName(String firstNameFieldName) {
        this.firstNameFieldName = firstNameFieldName;
    }

    public String getLastNameFieldName() {
        return lastNameFieldName;
    }

    public void setLastNameFieldName(String lastNameFieldName) {
        this.lastNameFieldName = lastNameFieldName;
    }
}

/*
 * Plain mutable holder for single sign-on settings, grouped by field prefix: CAS server URLs,
 * keyshield server URL and API key, SAML metadata provider, keystore and entity settings, three
 * field-name strings, and raw metadata and keystore bytes. It has no logic or validation, and
 * every setter stores its argument as given, null included.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

public class SSOConfigForm {
    /**
     * Held as a free-form String, so nothing in this class limits it to known values; the code
     * that reads the form decides what each value means.
     */
    private String ssoType;
    private String casServerUrl;
    private String casServerLoginUrl;
    private String casServerLogoutUrl;
    private String casEhdBaseUrl;
    private String keyshieldServerUrl;
    private String keyshieldApiKey;
    private String samlMetadataProvider;
    private String samlKeystoreLocation;
    private String samlKeystoreAlias;
    /**
     * The keystore key password is kept as a plain String next to its alias and location.
     */
    private String samlKeystoreKeypass;
    private String samlEntityId;
    private String samlEntityBaseURL;
    private String emailAddressFieldName;
    private String firstNameFieldName;
    private String lastNameFieldName;
    /**
     * Raw bytes. The getter and setter pass the same array reference, so changing the array after
     * setMetadata or getMetadata also changes what this form holds.
     */
    private byte[] metadata;
    /**
     * The keystore bytes share their array reference in the same way as metadata.
     */
    private byte[] keystore;

    public String getSsoType() {
        return ssoType;
    }

    public String getCasServerUrl() {
        return casServerUrl;
    }

    public String getCasServerLoginUrl() {
        return casServerLoginUrl;
    }

    public String getCasServerLogoutUrl() {
        return casServerLogoutUrl;
    }

    public String getCasEhdBaseUrl() {
        return casEhdBaseUrl;
    }

    public String getKeyshieldServerUrl() {
        return keyshieldServerUrl;
    }

    public String getKeyshieldApiKey() {
        return keyshieldApiKey;
    }

    public String getSamlMetadataProvider() {
        return samlMetadataProvider;
    }

    public String getSamlKeystoreLocation() {
        return samlKeystoreLocation;
    }

    public String getSamlKeystoreAlias() {
        return samlKeystoreAlias;
    }

    public String getSamlKeystoreKeypass() {
        return samlKeystoreKeypass;
    }

    public String getSamlEntityId() {
        return samlEntityId;
    }

    public String getSamlEntityBaseURL() {
        return samlEntityBaseURL;
    }

    public String getEmailAddressFieldName() {
        return emailAddressFieldName;
    }

    public String getFirstNameFieldName() {
        return firstNameFieldName;
    }

    public String getLastNameFieldName() {
        return lastNameFieldName;
    }

    /**
     * Returns the stored array itself, not a copy, and null if nothing was set.
     */
    public byte[] getMetadata() {
        return metadata;
    }

    public byte[] getKeystore() {
        return keystore;
    }

    public void setSsoType(String ssoType) {
        this.ssoType = ssoType;
    }

    public void setCasServerUrl(String casServerUrl) {
        this.casServerUrl = casServerUrl;
    }

    public void setCasServerLoginUrl(String casServerLoginUrl) {
        this.casServerLoginUrl = casServerLoginUrl;
    }

    public void setCasServerLogoutUrl(String casServerLogoutUrl) {
        this.casServerLogoutUrl = casServerLogoutUrl;
    }

    public void setCasEhdBaseUrl(String casEhdBaseUrl) {
        this.casEhdBaseUrl = casEhdBaseUrl;
    }

    public void setKeyshieldServerUrl(String keyshieldServerUrl) {
        this.keyshieldServerUrl = keyshieldServerUrl;
    }

    public void setKeyshieldApiKey(String keyshieldApiKey) {
        this.keyshieldApiKey = keyshieldApiKey;
    }

    public void setSamlMetadataProvider(String samlMetadataProvider) {
        this.samlMetadataProvider = samlMetadataProvider;
    }

    public void setSamlKeystoreLocation(String samlKeystoreLocation) {
        this.samlKeystoreLocation = samlKeystoreLocation;
    }

    public void setSamlKeystoreAlias(String samlKeystoreAlias) {
        this.samlKeystoreAlias = samlKeystoreAlias;
    }

    public void setSamlKeystoreKeypass(String samlKeystoreKeypass) {
        this.samlKeystoreKeypass = samlKeystoreKeypass;
    }

    public void setSamlEntityId(String samlEntityId) {
        this.samlEntityId = samlEntityId;
    }

    public void setSamlEntityBaseURL(String samlEntityBaseURL) {
        this.samlEntityBaseURL = samlEntityBaseURL;
    }

    public void setEmailAddressFieldName(String emailAddressFieldName) {
        this.emailAddressFieldName = emailAddressFieldName;
    }

    public void setFirstNameFieldName(String firstNameFieldName) {
        this.firstNameFieldName = firstNameFieldName;
    }

    public void setLastNameFieldName(String lastNameFieldName) {
        this.lastNameFieldName = lastNameFieldName;
    }

    public void setMetadata(byte[] metadata) {
        this.metadata = metadata;
    }

    /**
     * Stores the caller's array reference without copying.
     */
    public void setKeystore(byte[] keystore) {
        this.keystore = keystore;
    }
}

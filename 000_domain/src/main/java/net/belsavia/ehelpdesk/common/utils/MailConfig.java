/*
 * Holds outgoing mail settings as plain properties: connection type, host, port and login, the
 * sender address and display name, and values for token-based sign-in. The sign-in mode is chosen
 * by an AccessTokenConfigEnum of SECRET or CERTIFICATE. The class does no validation and sets no
 * defaults. Which fields matter depends on the chosen connection type and token mode, and readers
 * must handle nulls themselves.
 */
package net.belsavia.ehelpdesk.common.utils;

import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;

public class MailConfig {

    private MailConnectionTypeEnum outConnectionType;

    private String host;

    /**
     * Boxed Integer, so an unset port stays null rather than zero; unboxing it into an int without
     * a check throws NullPointerException.
     */
    private Integer port;

    private String userName;

    private String password;

    /**
     * emailFromAddress and email are two separate fields, and nothing here keeps them in step;
     * emailDisplayName is stored alongside them without checks.
     */
    private String emailFromAddress;

    private String emailDisplayName;

    private String email;

    /**
     * Chooses between the SECRET and CERTIFICATE token modes; it starts null until one is set.
     */
    private AccessTokenConfigEnum accessTokenConfig;

    /**
     * Primitive flag, so it is false when never set.
     */
    private boolean authorize;

    /**
     * Tenant id, client id, client secret and redirect URL are independent strings, and nothing
     * checks that they are set together.
     */
    private String tenantId;

    private String clientId;

    private String clientSecret;

    private String redirectUrl;

    private String serviceAccountId;

    /**
     * Typed as Object, so the key is held in whatever form the caller loaded it; it sits beside
     * privateKeyId and privateKeyLocation, and nothing here checks that the three agree.
     */
    private Object privateKey;

    private String privateKeyId;

    private String privateKeyLocation;

    /**
     * Follows the private-key pattern: an Object value plus an id string and a location string,
     * all optional and unchecked.
     */
    private Object msCertificate;

    private String msCertificateId;

    private String msCertificateLocation;

    public MailConfig() {
    }

    public MailConnectionTypeEnum getOutConnectionType() {
        return outConnectionType;
    }

    public void setOutConnectionType(MailConnectionTypeEnum outConnectionType) {
        this.outConnectionType = outConnectionType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmailFromAddress() {
        return emailFromAddress;
    }

    public void setEmailFromAddress(String emailFromAddress) {
        this.emailFromAddress = emailFromAddress;
    }

    public String getEmailDisplayName() {
        return emailDisplayName;
    }

    public void setEmailDisplayName(String emailDisplayName) {
        this.emailDisplayName = emailDisplayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public AccessTokenConfigEnum getAccessTokenConfig() {
        return accessTokenConfig;
    }

    public void setAccessTokenConfig(AccessTokenConfigEnum accessTokenConfig) {
        this.accessTokenConfig = accessTokenConfig;
    }

    public boolean isAuthorize() {
        return authorize;
    }

    public void setAuthorize(boolean authorize) {
        this.authorize = authorize;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getServiceAccountId() {
        return serviceAccountId;
    }

    public void setServiceAccountId(String serviceAccountId) {
        this.serviceAccountId = serviceAccountId;
    }

    public Object getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(Object privateKey) {
        this.privateKey = privateKey;
    }

    public String getPrivateKeyId() {
        return privateKeyId;
    }

    public void setPrivateKeyId(String privateKeyId) {
        this.privateKeyId = privateKeyId;
    }

    public String getPrivateKeyLocation() {
        return privateKeyLocation;
    }

    public void setPrivateKeyLocation(String privateKeyLocation) {
        this.privateKeyLocation = privateKeyLocation;
    }

    public Object getMsCertificate() {
        return msCertificate;
    }

    public void setMsCertificate(Object msCertificate) {
        this.msCertificate = msCertificate;
    }

    public String getMsCertificateId() {
        return msCertificateId;
    }

    public void setMsCertificateId(String msCertificateId) {
        this.msCertificateId = msCertificateId;
    }

    public String getMsCertificateLocation() {
        return msCertificateLocation;
    }

    public void setMsCertificateLocation(String msCertificateLocation) {
        this.msCertificateLocation = msCertificateLocation;
    }
}

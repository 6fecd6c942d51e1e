/*
 * Persistent settings for turning mailbox messages into tickets. They give the Group, Location and
 * TicketPriority that new tickets receive, the mail server to reach, and credentials for password
 * or token-based access. Every value is a plain field set through setters. Two key locations are
 * kept only in memory, while their ids are stored. The static constants give a default port and
 * two named handling codes.
 */
package net.belsavia.ehelpdesk.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@Entity
public class EmailToTicketConfig {

    /**
     * 143 is the standard IMAP port. The port field itself starts at 0 and never takes this value
     * on its own.
     */
    public static final int DEF_PORT_IMAP = 143;

    /**
     * Named int codes. A row that stores one of them keeps the raw number, so changing these
     * values changes what existing rows mean.
     */
    public static final int NONEHDUSER_REJECT = 1;

    public static final int NONEHDUSER_CREATE = 2;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * group, location and ticketPriority are each a nullable many-to-one foreign key, so many
     * configurations can point to the same row.
     */
    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "location_id")
    private Location location;

    @ManyToOne
    @JoinColumn(name = "ticketPriority_id")
    private TicketPriority ticketPriority;

    /**
     * Primitive booleans and ints get false and 0 in a new instance, so enabled, serverType, port
     * and sendDefaultEmail all start at those values.
     */
    private boolean enabled;

    private int serverType;

    private String serverName;

    private int port;

    private String imapFolder;

    private String replyEmailAddress;

    private String password;

    private boolean sendDefaultEmail;

    /**
     * Starts at 0, which matches neither NONEHDUSER_REJECT nor NONEHDUSER_CREATE until a setter
     * assigns one.
     */
    private int nonEhdUserHandlingMethod;

    /**
     * Stored by constant name, not position. Reordering MailConnectionTypeEnum is harmless, but
     * renaming a constant leaves stored names that map to no constant.
     */
    @Enumerated(EnumType.STRING)
    private MailConnectionTypeEnum connectionType;

    /**
     * Same string storage as connectionType: AccessTokenConfigEnum names are written as text.
     */
    @Enumerated(EnumType.STRING)
    private AccessTokenConfigEnum accessTokenConfig;

    private boolean authorize;

    /**
     * Tenant, client id, client secret and redirect URL are string columns with no length set, so
     * each gets the provider's default length.
     */
    private String tenantId;

    private String clientId;

    private String clientSecret;

    private String redirectUrl;

    private String serviceAccountId;

    private String apiFolder;

    private String privateKeyId;

    /**
     * Transient, so the key's location is never written and comes back null after a reload. Only
     * privateKeyId persists.
     */
    @Transient
    private String privateKeyLocation;

    private String msCertificateId;

    /**
     * Transient like privateKeyLocation: it is null after loading and must be supplied again.
     * msCertificateId is the part that is stored.
     */
    @Transient
    private String msCertificateLocation;

    /**
     * JPA requires a no-argument constructor to create instances before it fills fields from a
     * row.
     */
    public EmailToTicketConfig() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public TicketPriority getTicketPriority() {
        return ticketPriority;
    }

    public void setTicketPriority(TicketPriority ticketPriority) {
        this.ticketPriority = ticketPriority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getImapFolder() {
        return imapFolder;
    }

    public void setImapFolder(String imapFolder) {
        this.imapFolder = imapFolder;
    }

    public String getReplyEmailAddress() {
        return replyEmailAddress;
    }

    public void setReplyEmailAddress(String replyEmailAddress) {
        this.replyEmailAddress = replyEmailAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSendDefaultEmail() {
        return sendDefaultEmail;
    }

    public void setSendDefaultEmail(boolean sendDefaultEmail) {
        this.sendDefaultEmail = sendDefaultEmail;
    }

    public int getNonEhdUserHandlingMethod() {
        return nonEhdUserHandlingMethod;
    }

    public void setNonEhdUserHandlingMethod(int nonEhdUserHandlingMethod) {
        this.nonEhdUserHandlingMethod = nonEhdUserHandlingMethod;
    }

    public MailConnectionTypeEnum getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(MailConnectionTypeEnum connectionType) {
        this.connectionType = connectionType;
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

    public String getApiFolder() {
        return apiFolder;
    }

    public void setApiFolder(String apiFolder) {
        this.apiFolder = apiFolder;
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

/*
 * Drives mail through an in-process Graph-style server that each test starts on a free port. The
 * mail properties are pointed at the server's authority and service root, and HTTPS connections
 * are made to trust its keystore. The mail services, the email-to-ticket poller and the mail
 * config controller then run against it. Outgoing mail is checked by reading the server's per-user
 * folders, incoming mail by the tickets it produces, and admin consent by following the
 * authority's redirect back into the controller. startGraph and stopGraph must bracket each test,
 * because they change JVM-wide SSL defaults and system properties and save a mail configuration.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.fasterxml.jackson.databind.JsonNode;

import net.belsavia.ehelpdesk.common.utils.EmailMessageAttachmentHolder;
import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.MailConfigFile;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;
import net.belsavia.ehelpdesk.service.EmailNotificationService;
import net.belsavia.ehelpdesk.service.EmailToTicketConfigService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.service.MailConfigFileService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.service.mail.EmailToTicketService;
import net.belsavia.ehelpdesk.service.mail.MailAPIService;
import net.belsavia.ehelpdesk.service.mail.api.AbstractMicrosoftMailAPIService;
import net.belsavia.ehelpdesk.stubs.cloud.MSGraphServer;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class MicrosoftMailTest extends AbstractConfigServletTest {

    /**
     * Classpath PKCS12 resource holding the application's key pair: its certificate is registered
     * with the server, and its raw bytes are stored as a MailConfigFile.
     */
    private static final String APP_CERTIFICATE = "/msgraph/app-certificate.p12";
    /**
     * Opens APP_CERTIFICATE here, and is also the password set on the ticket config while it uses
     * certificate access.
     */
    private static final String APP_CERTIFICATE_PASSWORD = "app-secret";

    @Autowired
    private PropertiesService propertiesService;
    @Autowired
    private MailService mailService;
    @Autowired
    private MailAPIService mailAPIService;
    @Autowired
    private MailConfigFileService mailConfigFileService;
    @Autowired
    private EmailNotificationService emailNotificationService;
    @Autowired
    private EmailToTicketConfigService emailToTicketConfigService;
    @Autowired
    private EmailToTicketService emailToTicketService;
    @Autowired
    private GroupService groupService;
    @Autowired
    private LocationService locationService;
    @Autowired
    private TicketPriorityService ticketPriorityService;
    @Autowired
    private TicketService ticketService;
    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * Recreated for each test; because it binds port 0, its authority and service root are only
     * known after start.
     */
    private MSGraphServer graph;
    /**
     * Captured before startGraph replaces the JVM-wide default, so stopGraph can put it back for
     * later tests in the same JVM.
     */
    private SSLSocketFactory defaultSocketFactory;
    /**
     * A temporary copy of the server keystore, because javax.net.ssl.trustStore takes a file path,
     * not a classpath resource; stopGraph deletes it.
     */
    private File trustStore;

    @Before
    public void startGraph() throws Exception {
        // Port 0 lets the server pick any free port; the tenant and client ids are the same ones
        // microsoftMailConfig and the ticket config present.
        graph = new MSGraphServer(0, MSGraphServer.TENANT_ID, MSGraphServer.CLIENT_ID);
        // Registers the helpdesk mailbox whose address and password the outgoing and incoming
        // configs log in with.
        graph.addUser(MSGraphServer.HELPDESK_ADDRESS, MSGraphServer.HELPDESK_PASSWORD);
        graph.start();
        // Saved only after start, because both URLs carry the port chosen at bind time.
        propertiesService.saveProperties(AbstractMicrosoftMailAPIService.MS_AUTHORITY, graph.getAuthority());
        propertiesService.saveProperties(AbstractMicrosoftMailAPIService.MS_GRAPH_SERVICE_ROOT, graph.getGraphServiceRoot());

        // The default SSL factory is shared by the whole JVM, so it is kept here for restoring.
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HttpsURLConnections that don't set their own factory, such as the one opened in consent,
        // now use the server's SSL context.
        HttpsURLConnection.setDefaultSSLSocketFactory(MSGraphServer.sslContext(false).getSocketFactory());
        trustStore = File.createTempFile("msgraph-trust", ".p12");
        try (InputStream in = MSGraphServer.class.getResourceAsStream(MSGraphServer.KEYSTORE)) {
            Files.copy(in, trustStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The standard JSSE trust store properties, for clients that set up SSL from them rather
        // than from HttpsURLConnection's default factory.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", MSGraphServer.KEYSTORE_PASSWORD);
    }

    @After
    public void stopGraph() throws Exception {
        // Teardown undoes the JVM-wide SSL settings first. It then replaces the saved mail config
        // with an empty one and removes the endpoint properties, so later tests don't use this
        // server. The server is stopped last.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        trustStore.delete();
        // An empty MailConfig replaces the Microsoft one the tests saved; init follows the save
        // here just as it does in the tests.
        mailService.saveMailConfig(new MailConfig());
        mailService.init();
        propertiesService.deletePropertyByName(AbstractMicrosoftMailAPIService.MS_AUTHORITY);
        propertiesService.deletePropertyByName(AbstractMicrosoftMailAPIService.MS_GRAPH_SERVICE_ROOT);
        graph.stop();
    }

    /**
     * Builds an outgoing config that logs in with a client secret against the server's tenant and
     * client. The address is both the sender and the mailbox whose password is given, so a wrong
     * password makes that mailbox's sends fail.
     */
    private MailConfig microsoftMailConfig(String address, String password) {
        MailConfig mailConfig = new MailConfig();
        mailConfig.setOutConnectionType(MailConnectionTypeEnum.MICROSOFT);
        mailConfig.setAccessTokenConfig(AccessTokenConfigEnum.SECRET);
        mailConfig.setTenantId(MSGraphServer.TENANT_ID);
        mailConfig.setClientId(MSGraphServer.CLIENT_ID);
        mailConfig.setEmailFromAddress(address);
        mailConfig.setPassword(password);
        return mailConfig;
    }

    @Test
    public void queuedNotificationIsSentThroughGraph() throws Exception {
        mailService.saveMailConfig(microsoftMailConfig(MSGraphServer.HELPDESK_ADDRESS, MSGraphServer.HELPDESK_PASSWORD));
        mailService.init();

        // A fresh recipient on each run keeps the inbox count below to this test's messages.
        String to = "notified" + System.nanoTime() + "@example.com";
        EmailNotification notification = new EmailNotification();
        notification.setFromAddress(MSGraphServer.HELPDESK_ADDRESS);
        notification.setToAddress(to);
        notification.setSubject("Queued " + System.nanoTime());
        notification.setTextContent("A queued notification");
        notification.setHtmlContent("<p>A queued notification</p>");
        // Saving only queues the notification; processNotifications does the sending, so the inbox
        // is read after it.
        emailNotificationService.save(notification);
        emailNotificationService.processNotifications();

        List<JsonNode> inbox = graph.getMessages(to, "inbox");
        assertEquals(1, inbox.size());
        // The body content holds the HTML part, not the text part.
        assertEquals(notification.getSubject(), inbox.get(0).path("subject").asText());
        assertEquals(MSGraphServer.HELPDESK_ADDRESS, inbox.get(0).path("from").path("emailAddress").path("address").asText());
        assertEquals("<p>A queued notification</p>", inbox.get(0).path("body").path("content").asText());
        // One copy in sentitems and none left in drafts shows that the send went through to the
        // end.
        assertEquals(1, graph.getMessages(MSGraphServer.HELPDESK_ADDRESS, "sentitems").size());
        assertTrue(graph.getMessages(MSGraphServer.HELPDESK_ADDRESS, "drafts").isEmpty());

        // Same sender with a wrong password, saved without calling init again; the refused
        // notification must still not reach the inbox.
        mailService.saveMailConfig(microsoftMailConfig(MSGraphServer.HELPDESK_ADDRESS, "wrong password"));
        EmailNotification refused = new EmailNotification();
        refused.setFromAddress(MSGraphServer.HELPDESK_ADDRESS);
        refused.setToAddress(to);
        refused.setSubject("Refused " + System.nanoTime());
        refused.setTextContent("Not sent");
        emailNotificationService.save(refused);
        emailNotificationService.processNotifications();
        // Still one message, the first one: the refused notification was not delivered.
        assertEquals(1, graph.getMessages(to, "inbox").size());
    }

    @Test
    public void mailboxMessageBecomesATicketWithSecretAndCertificate() throws Exception {
        // A second mailbox sends the request, so the ticket's contact can later be matched to this
        // address.
        String customer = "customer" + System.nanoTime() + "@example.com";
        graph.addUser(customer, "customer-pw");
        EmailMessageHolder request = new EmailMessageHolder();
        request.addToAddress(MSGraphServer.HELPDESK_ADDRESS);
        request.setSubject("Scanner offline");
        request.setText("The scanner on floor 3 is offline");
        EmailMessageAttachmentHolder attachment = new EmailMessageAttachmentHolder();
        attachment.setName("scan-log.txt");
        attachment.setContentBytes("no device".getBytes(StandardCharsets.UTF_8));
        request.getAttachments().add(attachment);
        // Sent through the API service with the customer's own config, addressed to the helpdesk
        // mailbox that the ticket config reads.
        mailAPIService.sendMail(microsoftMailConfig(customer, "customer-pw"), request);

        Group group = new Group();
        group.setName("Graph group " + System.nanoTime());
        groupService.saveGroup(group);
        Location location = new Location();
        location.setName("Graph location " + System.nanoTime());
        locationService.saveLocation(location);

        // The certificate is read twice: once as raw bytes to store as a MailConfigFile, and once
        // as a KeyStore to get the X509 certificate the server registers for the application.
        KeyStore appKeys = KeyStore.getInstance("PKCS12");
        byte[] certificateFile = Files.readAllBytes(new File(getClass().getResource(APP_CERTIFICATE).toURI()).toPath());
        appKeys.load(getClass().getResourceAsStream(APP_CERTIFICATE), APP_CERTIFICATE_PASSWORD.toCharArray());
        // Uses the certificate under the first alias the keystore lists.
        graph.addClientCertificate((X509Certificate) appKeys.getCertificate(appKeys.aliases().nextElement()));
        MailConfigFile certificate = new MailConfigFile();
        certificate.setFileName("app-certificate.p12");
        certificate.setFileData(certificateFile);
        mailConfigFileService.save(certificate);

        EmailToTicketConfig config = new EmailToTicketConfig();
        config.setConnectionType(MailConnectionTypeEnum.MICROSOFT);
        config.setAccessTokenConfig(AccessTokenConfigEnum.CERTIFICATE);
        config.setTenantId(MSGraphServer.TENANT_ID);
        config.setClientId(MSGraphServer.CLIENT_ID);
        // The ticket config refers to the stored file by its id as a string, so
        // mailConfigFileService.save must run first to assign that id.
        config.setMsCertificateId(certificate.getId().toString());
        config.setPassword(APP_CERTIFICATE_PASSWORD);
        config.setReplyEmailAddress(MSGraphServer.HELPDESK_ADDRESS);
        config.setApiFolder("Inbox");
        config.setGroup(group);
        config.setLocation(location);
        config.setTicketPriority(ticketPriorityService.getPriorities().get(0));
        config.setNonEhdUserHandlingMethod(EmailToTicketConfig.NONEHDUSER_CREATE);
        config.setEnabled(true);
        // Certificate access is checked by opening the Inbox folder directly; it holds exactly one
        // item, the customer's message.
        assertEquals(1, mailAPIService.connectToFolder(config).getTotalItemCount());

        // Processing then switches to secret access with the helpdesk password, so one test covers
        // both access-token modes.
        config.setAccessTokenConfig(AccessTokenConfigEnum.SECRET);
        config.setPassword(MSGraphServer.HELPDESK_PASSWORD);
        // Saved only at this point, so the poller sees the secret-based config; the finally block
        // deletes it again even if an assertion fails.
        emailToTicketConfigService.save(config);
        try {
            emailToTicketService.processIncomingMail();
            // Copied into a final local so that the anonymous callback can use it.
            final Integer groupId = group.getId();
            // The ticket checks run inside a transaction from transactionManager and look only at
            // the uniquely named group created above.
            new TransactionTemplate(transactionManager).execute(new TransactionCallback<Void>() {
                public Void doInTransaction(TransactionStatus status) {
                    List<Ticket> tickets = ticketService.getAllGroupTicketsByGroupId(groupId, true);
                    assertEquals(1, tickets.size());
                    assertEquals("Scanner offline", tickets.get(0).getSubject());
                    assertEquals(customer, tickets.get(0).getContact().getEmail());
                    assertEquals("scan-log.txt", tickets.get(0).getAttachments().iterator().next().getFileName());
                    return null;
                }
            });
            // After processing, the message has left the helpdesk inbox and sits in deleteditems.
            assertTrue(graph.getMessages(MSGraphServer.HELPDESK_ADDRESS, "inbox").isEmpty());
            assertEquals(1, graph.getMessages(MSGraphServer.HELPDESK_ADDRESS, "deleteditems").size());
        } finally {
            emailToTicketConfigService.delete(config, null);
        }
    }

    @Test
    public void adminConsentGoesToTheAuthorityAndItsAnswerIsStored() throws Exception {
        // A Microsoft config is saved first; the isAuthorize check after the consent callback
        // reads the stored config.
        mailService.saveMailConfig(microsoftMailConfig(MSGraphServer.HELPDESK_ADDRESS, MSGraphServer.HELPDESK_PASSWORD));
        MockMvc mvc = behindLicence(MailConfigController.class);
        String redirectUrl = "http://localhost:8080/config/mail/adminConsent.glml";
        // Pressing the outAdminConsent button must answer with a redirect to the authority, built
        // from the posted tenant, client and redirect fields.
        String consentUrl = mvc.perform(post("/mail/mailConfig.glml")
                        .param("outAdminConsent", "Grant admin consent")
                        .param("outConnectionType", "MICROSOFT")
                        .param("accessTokenConfig", "SECRET")
                        .param("tenantId", MSGraphServer.TENANT_ID)
                        .param("clientId", MSGraphServer.CLIENT_ID)
                        .param("clientSecret", "app-secret")
                        .param("redirectUrl", redirectUrl)
                        .param("emailFromAddress", MSGraphServer.HELPDESK_ADDRESS))
                .andReturn().getResponse().getRedirectedUrl();
        // The expected URL is the authority followed by the tenant and the v2.0 authorize path;
        // state tells the callback which config the answer is for.
        assertTrue(consentUrl, consentUrl.startsWith(graph.getAuthority() + MSGraphServer.TENANT_ID + "/oauth2/v2.0/authorize?"));
        assertTrue(consentUrl, consentUrl.contains("client_id=" + MSGraphServer.CLIENT_ID));
        assertTrue(consentUrl, consentUrl.contains("redirect_uri=" + URLEncoder.encode(redirectUrl, "UTF-8")));
        assertTrue(consentUrl, consentUrl.contains("state=outAdminConsent"));

        // The Location that the authority sends back: on success, the redirect URL carrying a
        // code.
        String answer = consent(consentUrl);
        assertTrue(answer, answer.startsWith(redirectUrl + "?code="));
        // Only the query string is passed on, just as the browser would arrive at the callback.
        mvc.perform(get("/mail/adminConsent.glml?" + new URL(answer).getQuery()))
                .andExpect(redirectedUrl("/config/mail/mailConfig.glml"))
                .andExpect(request().attribute("flash.success", "Admin consent has been granted"));
        assertTrue(mailService.getMailConfig().isAuthorize());

        // An incoming config is needed because the state inAdminConsent_ followed by its id names
        // which config the callback should mark.
        EmailToTicketConfig config = new EmailToTicketConfig();
        config.setConnectionType(MailConnectionTypeEnum.MICROSOFT);
        config.setTenantId(MSGraphServer.TENANT_ID);
        config.setReplyEmailAddress(MSGraphServer.HELPDESK_ADDRESS);
        emailToTicketConfigService.save(config);
        try {
            // An unknown client id makes the authority answer with error=unauthorized_client. The
            // callback must then send the admin back to that config's edit page with an error
            // naming the tenant, and leave the config unauthorized.
            answer = consent(consentUrl.replace("client_id=" + MSGraphServer.CLIENT_ID, "client_id=unknown-app")
                    .replace("state=outAdminConsent", "state=inAdminConsent_" + config.getId()));
            assertTrue(answer, answer.contains("error=unauthorized_client"));
            mvc.perform(get("/mail/adminConsent.glml?" + new URL(answer).getQuery()))
                    .andExpect(redirectedUrl("/config/emailToTicket/" + config.getId() + "/edit"))
                    .andExpect(request().attribute("flash.error", "Admin consent was not granted: " + MSGraphServer.TENANT_ID));
            assertEquals(false, emailToTicketConfigService.getById(config.getId()).isAuthorize());

            // The same state with the real client id succeeds and marks the incoming config as
            // authorized.
            answer = consent(consentUrl.replace("state=outAdminConsent", "state=inAdminConsent_" + config.getId()));
            mvc.perform(get("/mail/adminConsent.glml?" + new URL(answer).getQuery()))
                    .andExpect(redirectedUrl("/config/emailToTicket/" + config.getId() + "/edit"))
                    .andExpect(request().attribute("flash.success", "Admin consent has been granted"));
            assertTrue(emailToTicketConfigService.getById(config.getId()).isAuthorize());
        } finally {
            emailToTicketConfigService.delete(config, null);
        }
    }

    /**
     * Plays the administrator's browser at the consent address: where the authority sends it back.
     */
    private String consent(String consentUrl) throws Exception {
        // Redirects are not followed, so the 302 and its Location header are seen instead of the
        // callback page; the connection uses the default SSL factory set in startGraph.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(consentUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, connection.getResponseCode());
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }
}

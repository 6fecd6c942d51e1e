/*
 * Drives the email-to-ticket feature end to end against a local MailServer that takes mail over
 * SMTP and serves it over IMAP. One test works the configuration screens through
 * EmailToTicketConfigController: validation errors, creation, a connection test, enable toggling,
 * a wrong password and deletion. The other saves a config directly, sends mails with JavaMail and
 * calls processIncomingMail. It checks that an unknown sender is refused or turned into a user,
 * that a mail becomes a ticket with its attachment, and that a reply quoting the ticket number
 * adds history instead of a new ticket. Both tests share one mail server, and each test gets its
 * own group and location.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.beans.HasPropertyWithValue.hasProperty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.service.EmailToTicketConfigService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.service.mail.EmailToTicketService;
import net.belsavia.ehelpdesk.service.mail.MailMonitorFolder;
import net.belsavia.ehelpdesk.stubs.localservers.MailServer;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class EmailToTicketConfigTest extends AbstractConfigServletTest {

    /**
     * Fixed ports, used both by the forms and by send, so they must be free on the machine that
     * runs the tests.
     */
    private static final int IMAP_PORT = 13143;
    private static final int SMTP_PORT = 13025;

    /**
     * Static because JUnit's class-level hooks are static; one server lives for the whole class.
     */
    private static MailServer mailServer;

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

    private Group group;
    private Location location;
    private TicketPriority priority;

    @BeforeClass
    public static void startMailServer() {
        mailServer = new MailServer(SMTP_PORT, IMAP_PORT);
        mailServer.start();
    }

    @AfterClass
    public static void stopMailServer() {
        mailServer.stop();
    }

    /**
     * The names carry nanoTime so repeated runs against the same database do not clash, and the
     * group-ticket counts further down see only this test's group.
     */
    @Before
    public void createGroupAndLocation() {
        group = new Group();
        group.setName("Mail group " + System.nanoTime());
        groupService.saveGroup(group);
        location = new Location();
        location.setName("Mail location " + System.nanoTime());
        locationService.saveLocation(location);
        // Takes whichever priority comes first; an empty priority list would throw here.
        priority = ticketPriorityService.getPriorities().get(0);
    }

    /**
     * A form that should pass validation: the local server, this test's group and the password the
     * mail server accepts.
     */
    private MockHttpServletRequestBuilder form(String url) {
        return form(url, "127.0.0.1", group.getId().toString(), MailServer.HELPDESK_PASSWORD);
    }

    private MockHttpServletRequestBuilder form(String url, String serverName, String groupId, String password) {
        // fileUpload builds a multipart POST, so the empty privateKey and msCertificate parts
        // travel alongside the plain parameters.
        return fileUpload(url)
                .file(new MockMultipartFile("privateKey", new byte[0]))
                .file(new MockMultipartFile("msCertificate", new byte[0]))
                .param("connectionType", "PROTOCOL").param("accessTokenConfig", "SECRET")
                .param("serverType", "2").param("serverName", serverName).param("port", String.valueOf(IMAP_PORT))
                .param("imapFolder", "INBOX").param("replyEmailAddress", MailServer.HELPDESK_ADDRESS)
                .param("password", password).param("nonEhdUserHandlingMethod", "1")
                .param("group", groupId).param("location", location.getId().toString())
                .param("ticketPriority", priority.getId().toString());
    }

    @Test
    public void mailboxIsCreatedTestedToggledAndDeleted() throws Exception {
        MockMvc mvc = behindLicence(EmailToTicketConfigController.class);
        mvc.perform(get("/emailToTicket/new"))
                .andExpect(view().name("emailToTicketEdit"))
                .andExpect(model().attributeExists("emailToTicketConfig", "groups", "locations", "priorities"));

        // A blank server name and an empty group id bring back the edit view with both field
        // errors instead of saving.
        mvc.perform(form("/emailToTicket", " ", "", ""))
                .andExpect(view().name("emailToTicketEdit"))
                .andExpect(model().attributeHasFieldErrorCode("emailToTicketConfig", "serverName", "NotEmpty.mailConfig.host"))
                .andExpect(model().attributeHasFieldErrorCode("emailToTicketConfig", "group", "NotNull.emailToTicketConfig.group"));
        // A group id that is not a number fails at binding and gives typeMismatch rather than the
        // NotNull code.
        mvc.perform(form("/emailToTicket", "127.0.0.1", "no-group", ""))
                .andExpect(view().name("emailToTicketEdit"))
                .andExpect(model().attributeHasFieldErrorCode("emailToTicketConfig", "group", "typeMismatch"));

        String edit = mvc.perform(form("/emailToTicket")).andExpect(status().is3xxRedirection())
                .andReturn().getResponse().getRedirectedUrl();
        Integer id = Integer.valueOf(edit.replaceAll("\\D", ""));
        // The finally block removes the config if any step fails before the delete at the end, so
        // a failed run leaves no mailbox config behind. After a successful delete, getById returns
        // null and nothing more is done.
        try {
            testToggleAndDelete(mvc, id, edit);
        } finally {
            EmailToTicketConfig left = emailToTicketConfigService.getById(id);
            if (left != null) {
                emailToTicketConfigService.delete(left, null);
            }
        }
    }

    /**
     * The steps depend on their order: each isEnabled check reads the state left by the request
     * just before it.
     */
    private void testToggleAndDelete(MockMvc mvc, Integer id, String edit) throws Exception {
        assertEquals("/config/emailToTicket/" + id + "/edit", edit);
        EmailToTicketConfig stored = emailToTicketConfigService.getById(id);
        assertEquals(group.getId(), stored.getGroup().getId());
        assertEquals(MailServer.HELPDESK_PASSWORD, stored.getPassword());
        // A newly created mailbox starts disabled; the connection test below is what enables it.
        assertFalse(stored.isEnabled());
        mvc.perform(get("/emailToTicket/" + id + "/edit")).andExpect(view().name("emailToTicketEdit"))
                .andExpect(model().attribute("emailToTicketConfig", hasProperty("serverName", equalTo("127.0.0.1"))));

        // A successful connection redirects back to the edit page with a flash.success message and
        // enables the config.
        mvc.perform(get("/emailToTicket/" + id + "/test")).andExpect(redirectedUrl(edit))
                .andExpect(request().attribute("flash.success", startsWith("Connected to folder INBOX")));
        assertTrue(emailToTicketConfigService.getById(id).isEnabled());

        // The stop and start actions answer 200 with no redirect and flip the enabled flag.
        mvc.perform(post("/emailToTicket/toggleEnabled.glml").param("e2tid", id.toString()).param("action", "stop"))
                .andExpect(status().isOk());
        assertFalse(emailToTicketConfigService.getById(id).isEnabled());
        mvc.perform(post("/emailToTicket/toggleEnabled.glml").param("e2tid", id.toString()).param("action", "start"))
                .andExpect(status().isOk());
        assertTrue(emailToTicketConfigService.getById(id).isEnabled());

        // Saving the form with a wrong password redirects to the edit page and leaves the config
        // disabled, although it was enabled just before.
        mvc.perform(form("/emailToTicket/" + id, "127.0.0.1", group.getId().toString(), "wrong"))
                .andExpect(redirectedUrl(edit));
        assertFalse(emailToTicketConfigService.getById(id).isEnabled());
        // With the bad password, the test request reports flash.error and does not enable the
        // config.
        mvc.perform(get("/emailToTicket/" + id + "/test")).andExpect(redirectedUrl(edit))
                .andExpect(request().attribute("flash.error", startsWith("The mailbox could not be reached")));
        assertFalse(emailToTicketConfigService.getById(id).isEnabled());

        // Delete is sent with the admin session, unlike the earlier requests in this method.
        mvc.perform(post("/emailToTicket/delete.glml").param("e2tid", id.toString()).session(adminSession()))
                .andExpect(status().isOk());
        assertNull(emailToTicketConfigService.getById(id));
    }

    /**
     * Both mails go through the same saved config; changing its non-user handling between the
     * sends shows the two outcomes.
     */
    @Test
    public void incomingMailBecomesATicketAndRepliesItsHistory() throws Exception {
        EmailToTicketConfig config = new EmailToTicketConfig();
        config.setConnectionType(MailConnectionTypeEnum.PROTOCOL);
        config.setServerType(2);
        config.setServerName("127.0.0.1");
        config.setPort(IMAP_PORT);
        config.setImapFolder("INBOX");
        config.setReplyEmailAddress(MailServer.HELPDESK_ADDRESS);
        config.setPassword(MailServer.HELPDESK_PASSWORD);
        config.setGroup(group);
        config.setLocation(location);
        config.setTicketPriority(priority);
        config.setNonEhdUserHandlingMethod(EmailToTicketConfig.NONEHDUSER_REJECT);
        config.setEnabled(true);
        emailToTicketConfigService.save(config);
        try {
            String stranger = "stranger" + System.nanoTime() + "@example.com";
            send(stranger, "Refused request", null);
            emailToTicketService.processIncomingMail();
            // A rejected sender gets no user record, and the next line shows the message was still
            // taken out of the mailbox.
            assertNull(userService.getUserByEmail(stranger));
            assertEquals(0, mailboxSize(config));

            config.setNonEhdUserHandlingMethod(EmailToTicketConfig.NONEHDUSER_CREATE);
            emailToTicketConfigService.save(config);
            String sender = "requester" + System.nanoTime() + "@example.com";
            send(sender, "Printer is broken", "report.txt");
            emailToTicketService.processIncomingMail();
            assertNotNull(userService.getUserByEmail(sender));
            // The mailbox is empty again, so the next processIncomingMail does not see this mail a
            // second time.
            assertEquals(0, mailboxSize(config));

            // The assertions run inside a transaction, so the ticket's contact, location and
            // attachments are read while it is open. The ticket is returned for the reply step.
            Ticket ticket = inTransaction(new TransactionCallback<Ticket>() {
                public Ticket doInTransaction(TransactionStatus status) {
                    List<Ticket> tickets = ticketService.getAllGroupTicketsByGroupId(group.getId(), true);
                    assertEquals(1, tickets.size());
                    Ticket ticket = tickets.get(0);
                    assertEquals("Printer is broken", ticket.getSubject());
                    assertEquals(sender, ticket.getContact().getEmail());
                    assertEquals(location.getId(), ticket.getLocation().getId());
                    assertEquals("report.txt", ticket.getAttachments().iterator().next().getFileName());
                    return ticket;
                }
            });

            // The subject quotes the ticket id in "[Ticket #id]" form; for id 15 it reads "Re:
            // [Ticket #15] Printer is broken".
            send(sender, "Re: [Ticket #" + ticket.getId() + "] Printer is broken", null);
            emailToTicketService.processIncomingMail();
            inTransaction(new TransactionCallback<Ticket>() {
                public Ticket doInTransaction(TransactionStatus status) {
                    // The group still holds one ticket, and the reply appears as the single
                    // history entry of that ticket.
                    assertEquals(1, ticketService.getAllGroupTicketsByGroupId(group.getId(), true).size());
                    assertEquals(1, ticketService.getTicketById(ticket.getId()).getTicketHistory().size());
                    return null;
                }
            });
        } finally {
            // Runs even when an assertion fails, so the enabled config does not outlive the test.
            emailToTicketConfigService.delete(config, null);
        }
    }

    /**
     * TransactionTemplate commits when the callback returns and rolls back if it throws an
     * unchecked exception or error; either way the callback's value or failure reaches the caller.
     */
    private <T> T inTransaction(TransactionCallback<T> callback) {
        return new TransactionTemplate(transactionManager).execute(callback);
    }

    /**
     * Opens the configured folder through the service's own connection code and counts its
     * messages; the folder is closed in finally even if counting fails.
     */
    private int mailboxSize(EmailToTicketConfig config) throws Exception {
        MailMonitorFolder folder = emailToTicketService.connectToFolder(config);
        try {
            return folder.getFolder().getMessageCount();
        } finally {
            folder.close(false);
        }
    }

    /**
     * Sends a multipart mail from the given address to the help desk address through the local
     * SMTP port. A non-null attachmentName adds a second, text/plain part carrying that file name.
     */
    private void send(String from, String subject, String attachmentName) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("mail.smtp.host", "127.0.0.1");
        properties.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
        // Session.getInstance builds a new session from these properties, so the mail goes to the
        // local server and not to a default host.
        MimeMessage message = new MimeMessage(Session.getInstance(properties));
        message.setFrom(new InternetAddress(from));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(MailServer.HELPDESK_ADDRESS));
        message.setSubject(subject);
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText("Sent to the help desk: " + subject);
        content.addBodyPart(text);
        if (attachmentName != null) {
            MimeBodyPart attachment = new MimeBodyPart();
            attachment.setDataHandler(new DataHandler(new ByteArrayDataSource("page 1 jammed".getBytes("UTF-8"), "text/plain")));
            attachment.setFileName(attachmentName);
            content.addBodyPart(attachment);
        }
        message.setContent(content);
        // Transport.send delivers through the message's own session and returns once the SMTP
        // server has accepted the mail.
        Transport.send(message);
    }
}

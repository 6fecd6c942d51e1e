/*
 * Exercises the help desk's Gmail and Google Calendar paths end to end against a local
 * GmailServer, whose base URL is saved as both API hosts before each test. One test saves a Gmail
 * outgoing configuration through the mail page and checks that a queued notification reaches the
 * recipient's inbox and the sender's SENT folder. Another sends a customer message into the help
 * desk mailbox and checks that import turns it into a ticket and moves the message to TRASH. The
 * third authorizes the calendar through the collaboration page, answering the consent step with
 * ConsentingBrowser, then schedules an event. Teardown undoes the mail, collaboration and property
 * state the tests change.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.hamcrest.Matchers.notNullValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import net.belsavia.ehelpdesk.common.collaboration.CalendarItem;
import net.belsavia.ehelpdesk.common.collaboration.NameAndEmail;
import net.belsavia.ehelpdesk.common.collaboration.Session;
import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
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
import net.belsavia.ehelpdesk.service.calendars.GoogleCalendarService;
import net.belsavia.ehelpdesk.service.collaboration.CollaborationService;
import net.belsavia.ehelpdesk.service.mail.api.GmailAPIService;
import net.belsavia.ehelpdesk.stubs.cloud.GmailServer;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class GmailAndCalendarTest extends AbstractConfigServletTest {

    /**
     * Help desk mailbox: it sends the notifications, receives the customer mail, and owns the
     * calendar events that are read back in the calendar test.
     */
    private static final String HELPDESK = "helpdesk@ehelpdesk.local";
    private static final String CALENDAR_PAGE = "/config/collaboration/collaborationConfig.glml";
    /**
     * Setup and teardown both delete this file, so each test starts and ends without one left
     * behind; teardown also removes its credentials directory, which File.delete only removes once
     * it is empty.
     */
    private static final File STORED_CREDENTIAL = new File("credentials", "StoredCredential");

    @Autowired
    private PropertiesService propertiesService;

    @Autowired
    private MailService mailService;

    @Autowired
    private EmailNotificationService emailNotificationService;

    @Autowired
    private CollaborationService collaborationService;

    @Autowired
    private MailAPIService mailAPIService;

    @Autowired
    private MailConfigFileService mailConfigFileService;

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
     * Started fresh before each test with its own temporary directory, so mailboxes and events
     * from one test do not show up in another.
     */
    private GmailServer google;

    @Before
    public void startGoogle() throws Exception {
        google = new GmailServer(0, Files.createTempDirectory("google"), HELPDESK);
        google.start();
        // Both API host properties point at the local server's base URL, so the services under
        // test address it instead of a remote host.
        propertiesService.saveProperties(GmailAPIService.GMAIL_HOST, google.getBaseUrl());
        propertiesService.saveProperties(GoogleCalendarService.GOOGLE_CALENDAR_HOST, google.getBaseUrl());
        STORED_CREDENTIAL.delete();
    }

    @After
    public void stopGoogle() throws Exception {
        // Saving an empty MailConfig and running init again stops later tests from sending through
        // the Gmail configuration this class may have stored.
        mailService.saveMailConfig(new MailConfig());
        mailService.init();
        // The calendar test enables collaboration and stores the client JSON, and these calls undo
        // both; the host properties are removed because the server they name is about to stop.
        collaborationService.disableConfiguration();
        propertiesService.deletePropertyByName("googleCalendarClientJSON");
        propertiesService.deletePropertyByName(GmailAPIService.GMAIL_HOST);
        propertiesService.deletePropertyByName(GoogleCalendarService.GOOGLE_CALENDAR_HOST);
        STORED_CREDENTIAL.delete();
        STORED_CREDENTIAL.getParentFile().delete();
        google.stop();
    }

    @Test
    public void queuedNotificationIsSentThroughGmailIntoTheRecipientsMailbox() throws Exception {
        // The mail page takes the service-account JSON as the privateKey upload along with an
        // empty msCertificate; the redirect back to the page shows that the Gmail configuration
        // was accepted and stored.
        behindLicence(MailConfigController.class)
                .perform(fileUpload("/mail/mailConfig.glml")
                        .file(new MockMultipartFile("privateKey", "service-account.json", "application/json",
                                Files.readAllBytes(google.getServiceAccountFile())))
                        .file(new MockMultipartFile("msCertificate", new byte[0]))
                        .param("outConnectionType", "GMAIL")
                        .param("serviceAccountId", google.getServiceAccountEmail())
                        .param("emailFromAddress", HELPDESK)
                        .param("emailDisplayName", "Help Desk"))
                .andExpect(redirectedUrl("/config/mail/mailConfig.glml"));

        // nanoTime makes the address unique, so an inbox count of 1 can only come from this
        // notification.
        String to = "notified" + System.nanoTime() + "@example.com";
        EmailNotification notification = new EmailNotification();
        notification.setFromAddress(HELPDESK);
        notification.setFromPersonalName("Help Desk");
        notification.setToAddress(to);
        notification.setSubject("Queued " + System.nanoTime());
        notification.setTextContent("A queued notification");
        notification.setHtmlContent("<p>A queued notification</p>");
        emailNotificationService.save(notification);
        // Sends the queued notification through the mail configuration stored by the upload above,
        // so the inbox check proves it travelled through the local Gmail API.
        emailNotificationService.processNotifications();

        List<MimeMessage> inbox = google.getMessages(to, "INBOX");
        assertEquals(1, inbox.size());
        assertEquals(notification.getSubject(), inbox.get(0).getSubject());
        assertEquals(HELPDESK, ((javax.mail.internet.InternetAddress) inbox.get(0).getFrom()[0]).getAddress());
        // The SENT folder is searched by subject rather than counted, because only the presence of
        // this notification's copy is required.
        List<String> sent = new ArrayList<String>();
        for (MimeMessage message : google.getMessages(HELPDESK, "SENT")) {
            sent.add(message.getSubject());
        }
        assertTrue(sent.contains(notification.getSubject()));
    }

    @Test
    public void gmailMailboxMessageBecomesATicket() throws Exception {
        // The key file is saved first because both the customer's MailConfig and the
        // EmailToTicketConfig refer to it by its generated id.
        MailConfigFile key = new MailConfigFile();
        key.setFileName("service-account.json");
        key.setFileData(Files.readAllBytes(google.getServiceAccountFile()));
        mailConfigFileService.save(key);

        String customer = "customer" + System.nanoTime() + "@example.com";
        MailConfig customerMail = new MailConfig();
        customerMail.setOutConnectionType(MailConnectionTypeEnum.GMAIL);
        customerMail.setServiceAccountId(google.getServiceAccountEmail());
        customerMail.setPrivateKeyId(key.getId().toString());
        customerMail.setEmailFromAddress(customer);
        EmailMessageHolder request = new EmailMessageHolder();
        request.setFromAddress(customer);
        request.addToAddress(HELPDESK);
        request.setSubject("Projector flickers " + System.nanoTime());
        request.setText("The projector in room 4 flickers");
        // Puts the customer's request into the help desk inbox through the Gmail API, so the
        // import has exactly one message to read.
        mailAPIService.sendMail(customerMail, request);

        // A new group with a unique name makes the later lookup by group id return only the ticket
        // built from this message.
        Group group = new Group();
        group.setName("Gmail group " + System.nanoTime());
        groupService.saveGroup(group);
        Location location = new Location();
        location.setName("Gmail location " + System.nanoTime());
        locationService.saveLocation(location);
        EmailToTicketConfig config = new EmailToTicketConfig();
        config.setConnectionType(MailConnectionTypeEnum.GMAIL);
        config.setServiceAccountId(google.getServiceAccountEmail());
        config.setPrivateKeyId(key.getId().toString());
        config.setReplyEmailAddress(HELPDESK);
        config.setApiFolder("inbox");
        config.setGroup(group);
        config.setLocation(location);
        config.setTicketPriority(ticketPriorityService.getPriorities().get(0));
        // NONEHDUSER_CREATE lets a message from an unknown customer address still become a ticket,
        // and the assertion on the contact's email below relies on that.
        config.setNonEhdUserHandlingMethod(EmailToTicketConfig.NONEHDUSER_CREATE);
        config.setEnabled(true);
        // Opens the folder through this config before saving it: a count of one proves that the
        // customer's message arrived and that the connection settings work.
        assertEquals(1, mailAPIService.connectToFolder(config).getTotalItemCount());
        emailToTicketConfigService.save(config);
        // The finally block deletes the enabled config even when an assertion fails, so later
        // imports do not poll this mailbox.
        try {
            emailToTicketService.processIncomingMail();
            final Integer groupId = group.getId();
            final String subject = request.getSubject();
            // The reads and assertions run inside one transaction opened through the manager;
            // groupId and subject are copied into final locals so the anonymous callback can use
            // them.
            new TransactionTemplate(transactionManager).execute(new TransactionCallback<Void>() {
                public Void doInTransaction(TransactionStatus status) {
                    List<Ticket> tickets = ticketService.getAllGroupTicketsByGroupId(groupId, true);
                    assertEquals(1, tickets.size());
                    assertEquals(subject, tickets.get(0).getSubject());
                    assertEquals(customer, tickets.get(0).getContact().getEmail());
                    return null;
                }
            });
            // After import the inbox is empty and TRASH holds one message, so processing moves the
            // handled mail out of the inbox instead of leaving it there.
            assertTrue(google.getMessages(HELPDESK, "INBOX").isEmpty());
            assertEquals(1, google.getMessages(HELPDESK, "TRASH").size());
        } finally {
            emailToTicketConfigService.delete(config, null);
        }
    }

    @Test
    public void collaborationPageAuthorizesTheCalendarAndAnEventIsInserted() throws Exception {
        MockMvc mvc = behindLicence(CollaborationConfigController.class);
        byte[] clientJson = Files.readAllBytes(google.getCalendarClientFile());

        // This first upload carries the client JSON with no file name, no content type and no
        // application name, and the controller is expected to redirect with flash.error instead of
        // saving.
        mvc.perform(fileUpload("/collaboration/collaborationConfig.glml")
                        .file(new MockMultipartFile("googleCalendarClientJson", clientJson))
                        .param("googleCalendarIntegration", "true")
                        .session(adminSession()))
                .andExpect(redirectedUrl(CALENDAR_PAGE))
                .andExpect(request().attribute("flash.error", notNullValue()));

        // While the authorized upload runs, System.out goes through ConsentingBrowser, which
        // echoes to the real console and opens any consent address printed during authorization;
        // the finally block restores the console even if the request fails.
        PrintStream console = System.out;
        System.setOut(new PrintStream(new ConsentingBrowser(console), true));
        try {
            mvc.perform(fileUpload("/collaboration/collaborationConfig.glml")
                            .file(new MockMultipartFile("googleCalendarClientJson", "client.json", "application/json", clientJson))
                            .param("googleCalendarIntegration", "true")
                            .param("googleCalendarApplicationName", "Help Desk")
                            .session(adminSession()))
                    .andExpect(redirectedUrl(CALENDAR_PAGE))
                    .andExpect(request().attribute("flash.success", "The collaboration settings have been saved"));
        } finally {
            System.setOut(console);
        }
        // The stored property must equal the uploaded bytes read as UTF-8.
        assertEquals(new String(clientJson, StandardCharsets.UTF_8), propertiesService.getPropertiesValueByName("googleCalendarClientJSON"));

        // Logs in under a new technician name to get the session used for scheduling; a result
        // code of 0 from scheduleCalendarItem is the success case this test expects.
        Session session = collaborationService.login("tech" + System.nanoTime()).getSession();
        assertNotNull(session);
        String attendee = "attendee" + System.nanoTime() + "@example.com";
        CalendarItem item = new CalendarItem();
        item.setSubject("Replace the printer " + System.nanoTime());
        item.setPlace("Floor 2");
        item.setStartDate(Calendar.getInstance());
        NameAndEmail invited = new NameAndEmail();
        invited.setEmail(attendee);
        item.setAttendees(new NameAndEmail[] {invited});
        assertEquals(0, collaborationService.scheduleCalendarItem(item, session).getCode());

        // The event is looked up under the help desk calendar, and the attendee receives an
        // invitation mail whose subject is the event subject prefixed with "Invitation: ".
        List<JsonNode> events = google.getEvents(HELPDESK);
        assertEquals(1, events.size());
        assertEquals(item.getSubject(), events.get(0).path("summary").asText());
        assertEquals("Floor 2", events.get(0).path("location").asText());
        assertEquals("Invitation: " + item.getSubject(), google.getMessages(attendee, "INBOX").get(0).getSubject());
    }

    /**
     * Plays the administrator's browser: opens the consent address the authorization prints.
     */
    private class ConsentingBrowser extends OutputStream {
        /**
         * Real console: it receives every byte, and failed consent requests print their stack
         * traces to it.
         */
        private final PrintStream console;
        /**
         * Characters of the current output line, collected until a newline ends the line.
         */
        private final StringBuilder line = new StringBuilder();

        ConsentingBrowser(PrintStream console) {
            this.console = console;
        }

        /**
         * Each byte is copied to the console first and then appended as a char; a line is checked
         * only when its newline arrives, and the buffer is cleared afterwards whether or not it
         * matched.
         */
        @Override
        public void write(int b) {
            console.write(b);
            if (b != '\n') {
                line.append((char) b);
                return;
            }
            // Pattern.quote makes the base URL match literally, so its dots and colons are not
            // read as regex syntax; \S+ takes the rest of the address up to the first whitespace,
            // e.g. base + "/o/oauth2/auth?client_id=x&redirect_uri=y".
            Matcher consent = Pattern.compile(Pattern.quote(google.getBaseUrl()) + "/o/oauth2/auth\\S+").matcher(line);
            if (consent.find()) {
                final String address = consent.group();
                // The GET runs on its own thread, so the thread that printed the line, which is
                // inside the upload request, is not held while the consent address is fetched;
                // reading the response code is what sends the request.
                new Thread() {
                    public void run() {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                            connection.getResponseCode();
                            connection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace(console);
                        }
                    }
                }.start();
            }
            line.setLength(0);
        }
    }
}

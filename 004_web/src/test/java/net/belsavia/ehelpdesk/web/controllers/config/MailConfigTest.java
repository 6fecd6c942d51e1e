/*
 * Tests the mail configuration page with the PROTOCOL outgoing type, and the notification queue,
 * against a local MailServer built on GreenMail that runs on fixed ports and is started once for
 * the class. saveSendTestMailAndReset walks the page from validation through saving, a test mail,
 * a reset and the flash error shown after a failed send. queuedNotificationsAreSentOnASchedule
 * checks that notification processing is scheduled and that a deliverable and an undeliverable
 * notification both leave the queue. After each test the mailboxes are purged and an empty config
 * is saved and loaded.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.sql.DataSource;

import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.dao.EmailNotificationDao;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;
import net.belsavia.ehelpdesk.service.EmailNotificationService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.stubs.localservers.MailServer;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.config.IntervalTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class MailConfigTest extends AbstractConfigServletTest {

    private static final String PAGE = "/config/mail/mailConfig.glml";

    private static MailServer mailServer;

    @Autowired
    private MailService mailService;

    @Autowired
    private EmailNotificationService emailNotificationService;

    @Autowired
    private EmailNotificationDao emailNotificationDao;

    @BeforeClass
    public static void startMailServer() {
        mailServer = new MailServer(13025, 13143);
        mailServer.start();
    }

    @AfterClass
    public static void stopMailServer() {
        mailServer.stop();
    }

    @After
    public void resetMailConfig() throws Exception {
        // Purging matters because receivedBy waits for any one message on the server, and
        // leftovers from a previous test would end that wait early.
        mailServer.getGreenMail().purgeEmailFromAllMailboxes();
        mailService.saveMailConfig(new MailConfig());
        mailService.init();
    }

    /**
     * Base multipart save request shared by the form steps: empty privateKey and msCertificate
     * files, the PROTOCOL outgoing type and a sender address, with callers adding host and port.
     */
    private MockHttpServletRequestBuilder saveForm() {
        return fileUpload("/mail/mailConfig.glml")
                .file(new MockMultipartFile("privateKey", new byte[0]))
                .file(new MockMultipartFile("msCertificate", new byte[0]))
                .param("outConnectionType", "PROTOCOL")
                .param("emailFromAddress", "helpdesk@ehelpdesk.local");
    }

    /**
     * Waits up to 5000 ms until the server holds at least one message, then returns the first
     * message whose first recipient is exactly the address; if there is none, the test fails with
     * an AssertionError that names the address.
     */
    private MimeMessage receivedBy(String address) throws Exception {
        assertTrue(mailServer.getGreenMail().waitForIncomingEmail(5000, 1));
        for (MimeMessage mail : mailServer.getGreenMail().getReceivedMessages()) {
            if (address.equals(mail.getAllRecipients()[0].toString())) {
                return mail;
            }
        }
        throw new AssertionError("no mail to " + address);
    }

    @Test
    public void saveSendTestMailAndReset() throws Exception {
        MockMvc mvc = behindLicence(MailConfigController.class);
        mvc.perform(get("/mail/mailConfig.glml"))
                .andExpect(view().name("mailConfig"))
                .andExpect(model().attributeExists("mailConfig", "e2ts"));

        // Without a host the save is refused with NotEmpty.mailConfig.host and the form view is
        // shown again.
        mvc.perform(saveForm())
                .andExpect(view().name("mailConfig"))
                .andExpect(model().attributeHasFieldErrorCode("mailConfig", "host", "NotEmpty.mailConfig.host"));

        mvc.perform(saveForm().param("host", "127.0.0.1").param("port", "13025").param("emailDisplayName", "Help Desk"))
                .andExpect(redirectedUrl(PAGE));
        MailConfig stored = mailService.getMailConfig();
        assertEquals("127.0.0.1", stored.getHost());
        assertEquals(Integer.valueOf(13025), stored.getPort());
        assertEquals("Help Desk", stored.getEmailDisplayName());

        // A unique address ties the received message to this send; the subject checked below is
        // the fixed text of the test mail.
        String to = "test" + System.nanoTime() + "@example.com";
        mvc.perform(post("/mail/mailConfig.glml").param("sendTestEmail", "Send")
                .param("emailFromAddress", "helpdesk@ehelpdesk.local").param("email", to))
                .andExpect(redirectedUrl(PAGE))
                .andExpect(request().attribute("flash.success", "The test mail has been sent"));
        assertEquals("Help desk test mail: outgoing mail works", receivedBy(to).getSubject());

        // Sending without an email parameter stays on the form with
        // mailconfig.sendtest.toFieldEmpty.
        mvc.perform(post("/mail/mailConfig.glml").param("sendTestEmail", "Send"))
                .andExpect(view().name("mailConfig"))
                .andExpect(model().attributeHasFieldErrorCode("mailConfig", "email", "mailconfig.sendtest.toFieldEmpty"));

        // Reset clears the stored host; a test send in the same MockHttpSession after that still
        // redirects, and its failure shows up on the next GET.
        mvc.perform(post("/mail/mailConfig.glml").param("reset", "Reset")).andExpect(redirectedUrl(PAGE));
        assertNull(mailService.getMailConfig().getHost());
        MockHttpSession session = new MockHttpSession();
        mvc.perform(post("/mail/mailConfig.glml").session(session).param("sendTestEmail", "Send")
                .param("emailFromAddress", "helpdesk@ehelpdesk.local").param("email", to))
                .andExpect(redirectedUrl(PAGE));
        // The servletPath "/config" leaves the rest of PAGE as the path the controller sees; the
        // error appears on the first GET and is absent on the second, so the flash message is
        // shown only once.
        mvc.perform(get(PAGE).servletPath("/config").session(session))
                .andExpect(model().attribute("flash.error", "The test mail could not be sent: no outgoing mail server is configured"));
        mvc.perform(get(PAGE).servletPath("/config").session(session)).andExpect(model().attributeDoesNotExist("flash.error"));
    }

    @Test
    public void queuedNotificationsAreSentOnASchedule() throws Exception {
        // Collects the method names of the fixed-delay tasks held by the ScheduledTaskRegistrar;
        // processNotifications must be among them.
        List<String> scheduled = new ArrayList<String>();
        for (IntervalTask task : wac.getBean(ScheduledTaskRegistrar.class).getFixedDelayTaskList()) {
            scheduled.add(((ScheduledMethodRunnable) task.getRunnable()).getMethod().getName());
        }
        assertTrue(scheduled.contains("processNotifications"));

        MailConfig mailConfig = new MailConfig();
        mailConfig.setHost("127.0.0.1");
        mailConfig.setPort(13025);
        // init follows the save so the mail service sends through the local server from here on.
        mailService.saveMailConfig(mailConfig);
        mailService.init();

        String to = "notified" + System.nanoTime() + "@example.com";
        // A notification to a unique valid address and one to a string that is not an address are
        // queued together and handled in a single processing call.
        EmailNotification sent = notification(to);
        EmailNotification refused = notification("not an address");
        emailNotificationService.processNotifications();

        MimeMessage mail = receivedBy(to);
        assertEquals(sent.getSubject(), mail.getSubject());
        assertEquals("Help Desk", ((javax.mail.internet.InternetAddress) mail.getFrom()[0]).getPersonal());
        // Neither notification may remain among those with neither a sent date nor an error date.
        for (EmailNotification queued : emailNotificationDao.findBySentDateNullAndErrorDateNull()) {
            assertFalse(queued.getId().equals(sent.getId()) || queued.getId().equals(refused.getId()));
        }
        // Read with plain JDBC: the refused notification still has no sentDate, so it left that
        // queue without being sent.
        assertNull(new JdbcTemplate(wac.getBean("dataSource", DataSource.class)).queryForObject(
                "select sentDate from EmailNotification where id = ?", Date.class, refused.getId()));
    }

    /**
     * Builds and saves a queued notification with a unique subject and the help desk sender, and
     * returns it so tests can match its id and subject.
     */
    private EmailNotification notification(String to) {
        EmailNotification notification = new EmailNotification();
        notification.setFromAddress("helpdesk@ehelpdesk.local");
        notification.setFromPersonalName("Help Desk");
        notification.setToAddress(to);
        notification.setSubject("Queued " + System.nanoTime());
        notification.setTextContent("A queued notification");
        notification.setHtmlContent("<p>A queued notification</p>");
        emailNotificationService.save(notification);
        return notification;
    }
}

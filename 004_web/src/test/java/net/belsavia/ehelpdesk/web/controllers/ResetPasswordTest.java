/*
 * Checks the password-reset form end to end against a local mail server that is started once for
 * the whole class. The test points the mail service at that server, requests a reset for a new
 * user and parses the new password from the mail that arrives. It then matches that password
 * against the bcrypt hash now stored for the user. Refused input is checked by the error code on
 * the email field, carried in the flash map of the redirect. After each test the mailboxes are
 * purged and a default MailConfig is saved and loaded with init.
 */
package net.belsavia.ehelpdesk.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.stubs.localservers.MailServer;
import net.belsavia.ehelpdesk.web.AbstractWebTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.validation.BindingResult;

public class ResetPasswordTest extends AbstractWebTest {

    private static MailServer mailServer;

    @Autowired
    private MailService mailService;

    @BeforeClass
    public static void startMailServer() {
        // The first port is the one the test later sets as the outgoing mail port.
        mailServer = new MailServer(13025, 13143);
        mailServer.start();
    }

    @AfterClass
    public static void stopMailServer() {
        mailServer.stop();
    }

    @After
    public void resetMailConfig() throws Exception {
        mailServer.getGreenMail().purgeEmailFromAllMailboxes();
        // The same save-then-init pair the test uses to switch sending on, here with a default
        // MailConfig.
        mailService.saveMailConfig(new MailConfig());
        mailService.init();
    }

    @Test
    public void newPasswordIsMailedToTheUser() throws Exception {
        MailConfig mailConfig = new MailConfig();
        mailConfig.setOutConnectionType(MailConnectionTypeEnum.PROTOCOL);
        mailConfig.setHost("127.0.0.1");
        mailConfig.setPort(13025);
        mailService.saveMailConfig(mailConfig);
        mailService.init();

        User user = new User();
        // The nanoTime suffix makes the login id, and the address built from it, unique for this
        // run.
        user.setLoginId("reset" + System.nanoTime());
        user.setFirstName("Rose");
        user.setLastName("Reset");
        user.setEmail(user.getLoginId() + "@example.com");
        userService.saveUser(user);

        MockMvc mvc = behindLicence(ResetPasswordController.class);
        // The POST is expected to render the resetPassword view directly, with messageSent set to
        // true, rather than redirect.
        mvc.perform(post("/resetPassword.aglml").param("email", user.getEmail()))
                .andExpect(view().name("resetPassword"))
                .andExpect(model().attribute("messageSent", true));

        // Delivery may finish after the request returns, so the test waits up to 5000 ms for one
        // message before reading it.
        assertTrue(mailServer.getGreenMail().waitForIncomingEmail(5000, 1));
        MimeMessage mail = mailServer.getGreenMail().getReceivedMessagesForDomain(user.getEmail())[0];
        // The password is taken as the run of non-blank characters after "new password is: "; the
        // cast to String expects a plain-text body.
        Matcher password = Pattern.compile("new password is: (\\S+)").matcher((String) mail.getContent());
        assertTrue(password.find());
        // Only a hash is stored, so the mailed plain password is checked with
        // BCryptPasswordEncoder.matches against the bcrypt password of the reloaded user.
        assertTrue(new BCryptPasswordEncoder().matches(password.group(1),
                userService.getUserById(user.getId()).getBcryptPassword()));
    }

    @Test
    public void unknownOrInvalidEmailIsRefused() throws Exception {
        MockMvc mvc = behindLicence(ResetPasswordController.class);
        // Each row pairs an email with the error code expected on the email field: an address no
        // user has, a malformed address and an empty value.
        String[][] cases = {{"nobody" + System.nanoTime() + "@example.com", "resetPassword.email.unknown"},
                {"not-an-address", "mail.validation.address"}, {"", "NotEmpty.mailConfig.email"}};
        for (String[] emailAndCode : cases) {
            // A refused request redirects back to the form, and its BindingResult travels in the
            // flash map under the standard model key prefix plus resetPassword.
            BindingResult errors = (BindingResult) mvc.perform(post("/resetPassword.aglml").param("email", emailAndCode[0]))
                    .andExpect(redirectedUrl("/resetPassword.aglml"))
                    .andReturn().getFlashMap().get(BindingResult.MODEL_KEY_PREFIX + "resetPassword");
            assertEquals(emailAndCode[1], errors.getFieldError("email").getCode());
        }
        // None of the refused requests may send mail; mail from the other test has already been
        // purged by resetMailConfig.
        assertEquals(0, mailServer.getGreenMail().getReceivedMessagesForDomain("example.com").length);
    }
}

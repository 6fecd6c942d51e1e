package net.belsavia.ehelpdesk.stubs.localservers;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Stand-in for the mail server: GreenMail serving SMTP and IMAP on local ports, mailboxes kept in
 * memory. Mail sent over SMTP lands in the mailbox of each recipient (a mailbox is made on first
 * delivery, its login and password being the address); the help desk mailbox read by
 * email-to-ticket is made at start with its own password.
 */
public class MailServer {

    public static final String HOST = "127.0.0.1";
    public static final int SMTP_PORT = 3025;
    public static final int IMAP_PORT = 3143;
    public static final String HELPDESK_ADDRESS = "helpdesk@ehelpdesk.local";
    public static final String HELPDESK_PASSWORD = "helpdesk";

    private final GreenMail greenMail;

    public MailServer(int smtpPort, int imapPort) {
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(smtpPort, HOST, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(imapPort, HOST, ServerSetup.PROTOCOL_IMAP)});
    }

    public void start() {
        greenMail.start();
        greenMail.setUser(HELPDESK_ADDRESS, HELPDESK_ADDRESS, HELPDESK_PASSWORD);
    }

    public void stop() {
        greenMail.stop();
    }

    public GreenMail getGreenMail() {
        return greenMail;
    }
}

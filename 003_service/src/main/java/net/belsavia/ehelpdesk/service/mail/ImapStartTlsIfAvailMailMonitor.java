/*
 * Switches on IMAP STARTTLS for the session by adding one JavaMail property on top of the parent's
 * session settings.
 */
package net.belsavia.ehelpdesk.service.mail;

import java.util.Properties;

public class ImapStartTlsIfAvailMailMonitor extends ImapMailMonitor {
    protected void customizeSessionProperties(Properties props) {
        super.customizeSessionProperties(props);

        // enable imap STARTTLS if available
        props.setProperty("mail.imap.starttls.enable", "true");
    }
}

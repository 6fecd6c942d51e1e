/*
 * Makes STARTTLS mandatory by adding the required flag to the parent's enabled flag, so a server
 * without STARTTLS makes the connection fail.
 */
package net.belsavia.ehelpdesk.service.mail;

import java.util.Properties;

public class ImapStartTlsRequiredMailMonitor extends ImapStartTlsIfAvailMailMonitor {
    protected void customizeSessionProperties(Properties props) {
        super.customizeSessionProperties(props);

        // throw exception if imap STARTTLS is not available
        props.setProperty("mail.imap.starttls.required", "true");
    }
}

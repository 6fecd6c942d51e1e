/*
 * Declares a mail processing run with no arguments, and a way to connect to a MailMonitorFolder
 * from an EmailToTicketConfig.
 */
package net.belsavia.ehelpdesk.service.mail;

import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;

public interface EmailToTicketService {

    void processIncomingMail();

    MailMonitorFolder connectToFolder(EmailToTicketConfig emailToTicketConfig);
}

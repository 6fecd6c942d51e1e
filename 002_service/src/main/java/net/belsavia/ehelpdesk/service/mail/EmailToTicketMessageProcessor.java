/*
 * Declares the handling of one EmailMessage under an EmailToTicketConfig. Any Exception is passed
 * on to the caller.
 */
package net.belsavia.ehelpdesk.service.mail;

import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;

public interface EmailToTicketMessageProcessor {
    void processE2TMessage(EmailMessage message, EmailToTicketConfig emailToTicketConfig) throws Exception;
}

/*
 * Declares the outgoing mail contract: reading and saving a MailConfig, composing a MailMessage
 * and sending it, and sending an EmailMessageHolder. It also covers survey and custom survey
 * notices for a Ticket, and notifying parties about a ticket or a ticket history entry. A
 * mailConfigured flag has a setter and a getter beside init, which returns a boolean.
 */
package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailMessage;
import net.belsavia.ehelpdesk.domain.Survey;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;

public interface MailService {

    boolean init();

    /**
     * This overload declares no checked exception, unlike the EmailMessageHolder overload, which
     * throws Exception.
     */
    void sendMail(MailMessage mm);

    void sendMail(EmailMessageHolder emailMessageHolder) throws Exception;

    /**
     * Returns a MailMessage of the type that sendMail(MailMessage) accepts.
     */
    MailMessage newMessage();

    MailConfig getMailConfig();

    void saveMailConfig(MailConfig mailConfig);

    void sendSurveyNotificationEmail(Survey survey, Ticket ticket) throws Exception;

    void sendCustomSurveyNotificationEmail(String message, Ticket ticket) throws Exception;

    void sendSurveyManagementNotificationEmail(Survey survey, Ticket ticket) throws Exception;

    /**
     * Both notify methods take the requestor, sender and recipient addresses, a history string, a
     * logo string and a details flag, and differ only in taking a Ticket or a TicketHistory. Both
     * declare MessagingException and UnsupportedEncodingException.
     */
    void notifyParties(User requestor, String senderAddress, String notifyAddress, Ticket ticket, String history,
                              String logo, Boolean isTicketDetails) throws MessagingException, UnsupportedEncodingException;

    void notifyPartiesTicketHistory(User requestor, String senderAddress, String notifyAddress, TicketHistory ticketHistory, String history,
                                           String logo, Boolean isTicketDetails) throws MessagingException, UnsupportedEncodingException;

    void setMailConfigured(boolean mailConfigured);

    boolean isMailConfigured();
}

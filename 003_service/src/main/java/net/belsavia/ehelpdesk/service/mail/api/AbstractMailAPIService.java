/*
 * Sets the contract that every mail API backend fulfils, covering listing, deleting, counting a
 * configured folder and sending mail. The read calls all take an EmailToTicketConfig that names
 * the mailbox and folder. Sending takes a MailConfig and a prepared EmailMessageHolder. Every
 * operation may throw any Exception.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import java.util.List;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;

public abstract class AbstractMailAPIService {

    public static final String MS_STATE_OUT_ADMIN_CONSENT = "outAdminConsent";
    public static final String MS_STATE_IN_ADMIN_CONSENT = "inAdminConsent_";


    public abstract List<EmailMessage> getMessages(EmailToTicketConfig ettc) throws Exception;
    public abstract void deleteMessage(EmailToTicketConfig ettc, String messageId) throws Exception;
    public abstract MailFolderHolder connectToFolder(EmailToTicketConfig ettc) throws Exception;
    public abstract void sendMail(MailConfig mc, EmailMessageHolder emailMessageHolder) throws Exception;



}

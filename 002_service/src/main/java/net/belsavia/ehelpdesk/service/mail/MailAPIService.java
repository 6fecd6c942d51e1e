/*
 * Contract for a mail API. For an EmailToTicketConfig it can read messages, delete one by id and
 * connect to a folder. It can also send a message under a MailConfig and return an admin consent
 * String. Every method declares checked exceptions, so every caller must handle failures.
 */
package net.belsavia.ehelpdesk.service.mail;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;

public interface MailAPIService {
    List<EmailMessage> getMessages(EmailToTicketConfig emailToTicketConfig) throws Exception;

    MailFolderHolder connectToFolder(EmailToTicketConfig config) throws Exception;

    /**
     * Takes the connection type, token config, state, client id, redirect URL, client secret and
     * tenant id. Its exceptions cover interrupted or failed asynchronous work, I/O errors and
     * malformed URIs.
     */
    String adminConsent(MailConnectionTypeEnum connectionType, AccessTokenConfigEnum tokenConfig, String state,
                      String clientId, String redirectUrl, String clientSecret, String tenantId)
            throws InterruptedException, ExecutionException, IOException, URISyntaxException;

    void sendMail(MailConfig mailConfig, EmailMessageHolder message) throws Exception;

    void deleteMessage(EmailToTicketConfig emailToTicketConfig, String messageId) throws Exception;
}

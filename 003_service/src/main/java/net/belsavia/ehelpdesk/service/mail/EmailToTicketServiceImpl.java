/*
 * Runs one pass at a time over the enabled email-to-ticket configurations, with the processing
 * flag as its guard. Failures are held at three levels: a failing configuration is logged and the
 * next one read, a failing message is logged and left in place, and a failing ticket step rolls
 * back only that message's transaction. Each message goes through the same steps: it is read and
 * wrapped, run through process in a new transaction, then flagged or deleted, and finally its
 * attachment files are removed. All collaborators come in through setters and must be set before
 * processIncomingMail runs; setTransactionManager also fixes the propagation of every message
 * transaction.
 */
package net.belsavia.ehelpdesk.service.mail;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.mail.EmailAttachment;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.service.EmailToTicketConfigService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.utils.EmailUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reads the mailbox of every enabled email-to-ticket configuration and hands each message to the
 * message processor. IMAP mailboxes are read through the mail monitor of the configuration's
 * server type, Microsoft and Gmail mailboxes through the mail API. Each message is processed in a
 * transaction of its own and removed from the mailbox only once that transaction has committed;
 * a message that fails stays in the mailbox and is tried again on the next run.
 */
public class EmailToTicketServiceImpl implements EmailToTicketService {

    private static final Log log = LogFactory.getLog(EmailToTicketServiceImpl.class);

    /** server types of a configuration: IMAP, IMAP with STARTTLS when offered, IMAP with STARTTLS required */
    private static final int SERVER_TYPE_IMAP = 1;
    private static final int SERVER_TYPE_IMAP_STARTTLS_IF_AVAILABLE = 2;
    private static final int SERVER_TYPE_IMAP_STARTTLS_REQUIRED = 3;

    private EmailToTicketConfigService emailToTicketConfigService;
    private EmailToTicketMessageProcessor emailToTicketMessageProcessor;
    private MailAPIService mailAPIService;
    private PropertiesService propertiesService;
    /**
     * Built in setTransactionManager, which must run before any mail is processed.
     */
    private TransactionTemplate transactionTemplate;

    /**
     * True while a pass is running; shared by every thread that calls processIncomingMail on this
     * instance.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);

    public void processIncomingMail() {
        // Claims the flag atomically, so a call that overlaps a running pass returns at once
        // instead of reading the same mailboxes a second time.
        if (!processing.compareAndSet(false, true)) {
            log.debug("incoming mail is already being processed");
            return;
        }
        try {
            List<EmailToTicketConfig> emailToTicketConfigs = emailToTicketConfigService.getAllEnabled();
            log.debug("processing incoming mail of " + emailToTicketConfigs.size() + " email to ticket configs");
            for (EmailToTicketConfig emailToTicketConfig : emailToTicketConfigs) {
                // Caught per configuration, so a connection or login error on one mailbox does not
                // stop the remaining ones.
                try {
                    if (isMailApi(emailToTicketConfig)) {
                        processMailApiMailbox(emailToTicketConfig);
                    } else {
                        processImapMailbox(emailToTicketConfig);
                    }
                } catch (Exception e) {
                    log.error("error reading the mailbox of email to ticket config " + emailToTicketConfig.getId()
                            + " (" + emailToTicketConfig.getReplyEmailAddress() + ")", e);
                }
            }
        } finally {
            // Released in finally so that an exception from getAllEnabled cannot leave the flag
            // set and block every later pass.
            processing.set(false);
        }
    }

    /**
     * Opens the configuration's IMAP folder for reading and writing; the caller closes it.
     */
    public MailMonitorFolder connectToFolder(EmailToTicketConfig emailToTicketConfig) {
        return connectToFolder(emailToTicketConfig, getMailMonitor(emailToTicketConfig));
    }

    private MailMonitorFolder connectToFolder(EmailToTicketConfig emailToTicketConfig, MailMonitor mailMonitor) {
        // A port of zero or less falls back to the default IMAP port and a blank folder name to
        // INBOX; server name and address are trimmed, the address serving as login, while the
        // password is passed as stored.
        int port = emailToTicketConfig.getPort() > 0 ? emailToTicketConfig.getPort() : EmailToTicketConfig.DEF_PORT_IMAP;
        String folder = StringUtils.defaultIfEmpty(StringUtils.trim(emailToTicketConfig.getImapFolder()), "INBOX");
        return mailMonitor.connectToFolder(StringUtils.trim(emailToTicketConfig.getServerName()),
                port, StringUtils.trim(emailToTicketConfig.getReplyEmailAddress()), emailToTicketConfig.getPassword(), folder);
    }

    private MailMonitor getMailMonitor(EmailToTicketConfig emailToTicketConfig) {
        // Types 2 and 3 select the STARTTLS monitors; 1 and any other value use plain IMAP.
        switch (emailToTicketConfig.getServerType()) {
            case SERVER_TYPE_IMAP_STARTTLS_IF_AVAILABLE:
                return new ImapStartTlsIfAvailMailMonitor();
            case SERVER_TYPE_IMAP_STARTTLS_REQUIRED:
                return new ImapStartTlsRequiredMailMonitor();
            default:
                return new ImapMailMonitor();
        }
    }

    private void processImapMailbox(EmailToTicketConfig emailToTicketConfig) throws MessagingException {
        // One monitor both opens the folder and screens the messages, so both follow the
        // configuration's server type.
        MailMonitor mailMonitor = getMailMonitor(emailToTicketConfig);
        MailMonitorFolder mailMonitorFolder = connectToFolder(emailToTicketConfig, mailMonitor);
        try {
            Folder folder = mailMonitorFolder.getFolder();
            Message[] messages = folder.getMessages();
            log.debug(messages.length + " messages in " + folder.getFullName() + " of " + emailToTicketConfig.getReplyEmailAddress());
            for (Message message : messages) {
                // Deleted, expunged or senderless messages are skipped and left as they are.
                if (!mailMonitor.isValidMessage(message)) {
                    continue;
                }
                EmailMessage emailMessage = new EmailMessage();
                try {
                    // The id is set on a placeholder first so that, if wrapping fails partway, the
                    // finally block can still find and remove the attachment directory created
                    // under that id.
                    emailMessage.setMessageId(getMessageId((MimeMessage) message));
                    emailMessage = EmailUtil.createEmailWrapperForMessage(propertiesService, (MimeMessage) message,
                            emailMessage.getMessageId());
                    process(emailMessage, emailToTicketConfig);
                    // Flagged only after process returned, that is after its transaction
                    // committed; a message whose processing threw is not flagged.
                    message.setFlag(Flags.Flag.DELETED, true);
                } catch (Exception e) {
                    log.error("error processing message " + message.getMessageNumber() + " of "
                            + emailToTicketConfig.getReplyEmailAddress() + ", it stays in the mailbox", e);
                } finally {
                    removeAttachmentFiles(emailMessage);
                }
            }
        } finally {
            // Closed with true whether or not the loop finishes, so the store is released on every
            // path.
            mailMonitorFolder.close(true);
        }
    }

    private void processMailApiMailbox(EmailToTicketConfig emailToTicketConfig) throws Exception {
        // Fetched as one list before any processing; an error here propagates to the
        // per-configuration catch.
        List<EmailMessage> emailMessages = mailAPIService.getMessages(emailToTicketConfig);
        log.debug(emailMessages.size() + " messages in " + emailToTicketConfig.getApiFolder() + " of "
                + emailToTicketConfig.getReplyEmailAddress());
        for (EmailMessage emailMessage : emailMessages) {
            try {
                process(emailMessage, emailToTicketConfig);
                // Deleted through the API only after the processing transaction committed; if
                // either step throws, the message stays for the next run.
                mailAPIService.deleteMessage(emailToTicketConfig, emailMessage.getMessageId());
            } catch (Exception e) {
                log.error("error processing message " + emailMessage.getMessageId() + " of "
                        + emailToTicketConfig.getReplyEmailAddress() + ", it stays in the mailbox", e);
            } finally {
                // Runs whether processing succeeded or not, so temporary files are cleared after
                // each message.
                removeAttachmentFiles(emailMessage);
            }
        }
    }

    /**
     * Runs the message processor in a new transaction, with the configuration loaded again inside
     * it, and commits before the message is removed.
     */
    private void process(final EmailMessage emailMessage, final EmailToTicketConfig emailToTicketConfig) {
        // The template propagates as REQUIRES_NEW, so each message commits or rolls back alone
        // even if the caller already holds a transaction; a runtime exception from the callback
        // rolls back and reaches the caller.
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                // Loaded again inside the new transaction so the processor gets current data; a
                // configuration removed since the list was read ends in an exception, a rollback,
                // and the message left in the mailbox.
                EmailToTicketConfig config = emailToTicketConfigService.getById(emailToTicketConfig.getId());
                if (config == null) {
                    throw new EmailToTicketRuntimeException("email to ticket config " + emailToTicketConfig.getId() + " no longer exists");
                }
                try {
                    emailToTicketMessageProcessor.processE2TMessage(emailMessage, config);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new EmailToTicketRuntimeException(e);
                }
            }
        });
    }

    private boolean isMailApi(EmailToTicketConfig emailToTicketConfig) {
        // Microsoft and Gmail connections go to the mail API; any other connection type, null
        // included, is read over IMAP.
        return MailConnectionTypeEnum.MICROSOFT.equals(emailToTicketConfig.getConnectionType())
                || MailConnectionTypeEnum.GMAIL.equals(emailToTicketConfig.getConnectionType());
    }

    private String getMessageId(MimeMessage message) throws MessagingException {
        // A missing or blank Message-ID header is replaced by a random UUID, so every wrapped
        // message has an id for its attachment directory and log lines; a present one is only
        // trimmed.
        String messageId = StringUtils.trimToNull(message.getMessageID());
        return messageId == null ? UUID.randomUUID().toString() : messageId;
    }

    /**
     * Deletes the temporary files of the message's attachments and its attachment directory.
     */
    private void removeAttachmentFiles(EmailMessage emailMessage) {
        // Attachment files are deleted one by one and quietly, so a file already gone or
        // undeletable does not stop the cleanup.
        for (EmailAttachment attachment : emailMessage.getAttachments()) {
            FileUtils.deleteQuietly(attachment.getFile());
        }
        // Without an id, getAttachmentTmpPath would name a fresh random directory rather than the
        // one the attachments were written to, so there is nothing useful to delete.
        if (StringUtils.isBlank(emailMessage.getMessageId())) {
            return;
        }
        try {
            // getAttachmentTmpPath recreates the directory if it is missing, and deleteQuietly
            // then removes it together with anything left inside.
            FileUtils.deleteQuietly(new File(EmailUtil.getAttachmentTmpPath(emailMessage)));
        } catch (IOException e) {
            log.debug("could not remove the attachment directory of message " + emailMessage.getMessageId(), e);
        }
    }

    public void setEmailToTicketConfigService(EmailToTicketConfigService emailToTicketConfigService) {
        this.emailToTicketConfigService = emailToTicketConfigService;
    }

    public void setEmailToTicketMessageProcessor(EmailToTicketMessageProcessor emailToTicketMessageProcessor) {
        this.emailToTicketMessageProcessor = emailToTicketMessageProcessor;
    }

    public void setMailAPIService(MailAPIService mailAPIService) {
        this.mailAPIService = mailAPIService;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    public void setTransactionManager(PlatformTransactionManager transactionManager) {
        // Every transaction of this template is new, which process relies on to commit each
        // message on its own.
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        this.transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }
}

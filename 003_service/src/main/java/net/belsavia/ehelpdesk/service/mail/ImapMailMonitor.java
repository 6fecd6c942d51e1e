package net.belsavia.ehelpdesk.service.mail;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import net.belsavia.ehelpdesk.service.utils.EmailUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads a mailbox folder over plain IMAP. Subclasses add JavaMail session settings (for example
 * STARTTLS) through customizeSessionProperties.
 */
public class ImapMailMonitor implements MailMonitor {

    private static final Log log = LogFactory.getLog(ImapMailMonitor.class);

    private static final String PROTOCOL = "imap";
    private static final String TIMEOUT_MILLIS = "60000";

    /**
     * Connects to the IMAP server named by host on the given port and opens the folder for reading
     * and writing, so that processed messages can be flagged deleted and expunged on close.
     */
    public MailMonitorFolder connectToFolder(String host, int port, String login, String password, String folder) {
        Properties props = new Properties();
        customizeSessionProperties(props);
        Session session = Session.getInstance(props);

        Store store = null;
        try {
            store = session.getStore(PROTOCOL);
            log.debug("connecting to " + PROTOCOL + "://" + host + ":" + port + " as " + login);
            store.connect(host, port, login, password);

            Folder mailFolder = store.getFolder(folder);
            if (!mailFolder.exists()) {
                throw new EmailToTicketRuntimeException("invalid folder: " + folder);
            }
            mailFolder.open(Folder.READ_WRITE);
            return new MailMonitorFolder(store, mailFolder);
        } catch (MessagingException e) {
            closeStore(store);
            throw new EmailToTicketRuntimeException(e);
        } catch (RuntimeException e) {
            closeStore(store);
            throw e;
        }
    }

    public boolean isValidMessage(Message message) {
        return EmailUtil.isValidMessage(message);
    }

    protected void customizeSessionProperties(Properties props) {
        props.setProperty("mail.store.protocol", PROTOCOL);
        props.setProperty("mail.imap.connectiontimeout", TIMEOUT_MILLIS);
        props.setProperty("mail.imap.timeout", TIMEOUT_MILLIS);
    }

    private void closeStore(Store store) {
        if (store != null && store.isConnected()) {
            try {
                store.close();
            } catch (MessagingException e) {
                log.error("error closing mail store", e);
            }
        }
    }
}

/*
 * Keeps a mail folder together with the store it came from, so both can be closed in one call.
 */
package net.belsavia.ehelpdesk.service.mail;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailMonitorFolder {

    private static final Log log = LogFactory.getLog(MailMonitorFolder.class);

    private final Store store;
    private final Folder folder;

    public MailMonitorFolder(Store store, Folder folder) {
        this.store = store;
        this.folder = folder;
    }

    public Folder getFolder() {
        return folder;
    }

    /**
     * Closes the folder before its store, each in its own try, so a failure on the folder still
     * lets the store close. Null or already closed parts are skipped, and errors are logged, not
     * thrown.
     */
    public void close(boolean expunge) {
        try {
            if (folder != null && folder.isOpen()) {
                folder.close(expunge);
            }
        } catch (MessagingException e) {
            log.error("error closing mail folder", e);
        }
        try {
            if (store != null && store.isConnected()) {
                store.close();
            }
        } catch (MessagingException e) {
            log.error("error closing mail store", e);
        }
    }
}

/*
 * Declares connecting to a named folder by protocol, port and credentials, and a boolean check on
 * one javax.mail Message.
 */
package net.belsavia.ehelpdesk.service.mail;

import javax.mail.Message;

public interface MailMonitor {
    MailMonitorFolder connectToFolder(String protocol, int port, String login, String password, String folder);
    boolean isValidMessage(Message message);
}

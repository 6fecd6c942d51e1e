/*
 * Declares the single operation that sends one EmailNotification and records the result on it.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.mail.EmailNotification;

public interface EmailNotificationMessageProcessorService {
    public void processEmailNotification(EmailNotification emailNotification);
}

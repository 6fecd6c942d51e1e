/*
 * Declares save and id lookup for EmailNotification objects, plus processNotifications, which
 * takes no arguments.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.mail.EmailNotification;

public interface EmailNotificationService {

    void save(EmailNotification emailNotification);

    EmailNotification getById(Integer notificationId);

    void processNotifications();

}

/*
 * Declares storage, lookup and delete for EmailNotification records. Queries return records with
 * neither a sent date nor an error date, and records older than 90 days.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.mail.EmailNotification;

public interface EmailNotificationDao {
    public void save(EmailNotification emailNotification);
    public EmailNotification getById(Integer id);
    public List<EmailNotification> findBySentDateNullAndErrorDateNull();
    public List<EmailNotification> findOlderThan90Days();
    public void delete(EmailNotification emailNotification);
}

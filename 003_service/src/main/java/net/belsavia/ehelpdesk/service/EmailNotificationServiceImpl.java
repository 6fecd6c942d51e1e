/*
 * Queues outgoing email notifications, sends the pending ones and removes old records. save stamps
 * a created date when none is set, cuts the subject to 255 characters and persists the
 * notification. processNotifications loads the notifications that have neither a sent date nor an
 * error date and passes each one to EmailNotificationMessageProcessorService, which marks it as
 * sent or failed. emailNotificationCleanup deletes, one by one, the records returned by the DAO's
 * age-based query.
 */
package net.belsavia.ehelpdesk.service;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.dao.EmailNotificationDao;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EmailNotificationServiceImpl implements EmailNotificationService {

    private final Log log = LogFactory.getLog(getClass());

    private EmailNotificationDao emailNotificationDao;

    private EmailNotificationMessageProcessorService emailNotificationMessageProcessorService;

    @Override
    public void save(EmailNotification emailNotification) {
        // An existing created date is kept, so saving the same notification again does not move it
        // in time.
        if(emailNotification.getCreatedDate() == null) {
            emailNotification.setCreatedDate(new Date());
        }

        // truncate the subject if necessary
        if(StringUtils.length(emailNotification.getSubject()) > 255) {
            String subject = emailNotification.getSubject();
            log.warn("emailNotification to " + emailNotification.getToAddress() + ", with subject " + subject
                    + "... will have its subject line truncated to 255 characters");
            subject = StringUtils.substring(emailNotification.getSubject(), 0, 255);
            emailNotification.setSubject(subject);
        }
        emailNotificationDao.save(emailNotification);
    }

    public EmailNotification getById(Integer id) {
        return emailNotificationDao.getById(id);
    }

    public void processNotifications() {
        log.debug("finding queued email notifications");
        // Notifications with an error date never match this query, so a failed send is not retried
        // by this loop.
        List<EmailNotification> notifications = findBySentDateNullAndErrorDateNull();
        log.debug("found " + notifications.size() + " queued notifications");
        for (EmailNotification notification : notifications) {
            try {
                log.debug("processing notification " + notification.getId());
                emailNotificationMessageProcessorService.processEmailNotification(notification);
            } catch (Exception e) {
                log.error("error processing notification " + notification.getId(), e);
            }
        }
        log.debug("done processing queued email notifications");
    }

    private List<EmailNotification> findBySentDateNullAndErrorDateNull() {
        return emailNotificationDao.findBySentDateNullAndErrorDateNull();
    }

    public void setEmailNotificationDao(EmailNotificationDao emailNotificationDao) {
        this.emailNotificationDao = emailNotificationDao;
    }

    public void setEmailNotificationMessageProcessorService(
            EmailNotificationMessageProcessorService emailNotificationMessageProcessorService) {
        this.emailNotificationMessageProcessorService = emailNotificationMessageProcessorService;
    }

    public void emailNotificationCleanup() {
        log.info("running emailNotificationCleanup - will delete records that are older than 90 days");
        // The age cut-off lives in the DAO query, not here; this method only deletes what the DAO
        // returns.
        List<EmailNotification> emailNotificationList = emailNotificationDao.findOlderThan90Days();
        log.debug("emailNotificationList size: "+emailNotificationList.size());
        for (EmailNotification emailNotification : emailNotificationList) {
                log.debug("Deleting EmailNotification with id " + emailNotification.getId() + " and createddate "+emailNotification.getCreatedDate());
                // Each record is deleted through its own DAO call.
                emailNotificationDao.delete(emailNotification);
        }
    }


}

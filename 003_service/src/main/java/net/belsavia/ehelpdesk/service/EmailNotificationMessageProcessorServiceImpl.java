/*
 * Sends one queued EmailNotification through one of two transports, chosen from the outbound
 * connection type in the current MailConfig. MICROSOFT and GMAIL go through MailAPIService with an
 * EmailMessageHolder, and any other type, null included, builds a MIME message and sends it with
 * JavaMailSenderImpl. If sending fails, the notification gets an error date and an error message
 * of at most 255 characters, is saved, and the method returns. If sending succeeds, it gets a sent
 * date and its elapsed milliseconds and is saved. EmailNotificationServiceImpl only picks
 * notifications whose sent date and error date are both null, so either save takes the
 * notification out of the queue.
 */
package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.dao.EmailNotificationDao;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;
import net.belsavia.ehelpdesk.service.mail.MailAPIService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class EmailNotificationMessageProcessorServiceImpl implements EmailNotificationMessageProcessorService {

    private final Log log = LogFactory.getLog(getClass());

    private JavaMailSenderImpl mailSender;

    private EmailNotificationDao emailNotificationDao;

    private MailService mailService;

    private MailAPIService mailAPIService;

    /**
     * This method is called from EmailNotificationServiceImpl.processNotifications(...), which looks for
     * queued EmailNotification objects waiting to be sent
     *
     * @param emailNotification the notification to send
     */
    @Override
    public void processEmailNotification(EmailNotification emailNotification) {

        // The start time is taken before the mail config is read, so the recorded process time
        // covers the config lookup as well as the send.
        long start = System.currentTimeMillis();

        MailConfig mc = mailService.getMailConfig();
        // Check for Microsoft or Gmail config
        if (mc.getOutConnectionType() != null && (mc.getOutConnectionType().equals(MailConnectionTypeEnum.MICROSOFT) || mc.getOutConnectionType().equals(MailConnectionTypeEnum.GMAIL))) {

            EmailMessageHolder emh = new EmailMessageHolder();
            emh.setFromDisplayName(emailNotification.getFromPersonalName());
            emh.setFromAddress(emailNotification.getFromAddress());
            // The holder gets just the notification's one recipient address.
            emh.addToAddress(emailNotification.getToAddress());
            emh.setSubject(emailNotification.getSubject());
            emh.setText(emailNotification.getTextContent());
            emh.setHtmlBody(emailNotification.getHtmlContent());

            try {
                mailAPIService.sendMail(mc, emh);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("error sending email notification", e);
                emailNotification.setErrorDate(new Date());
                // StringUtils.substring keeps at most the first 255 characters, so a 300-character
                // message is stored as its first 255, and a null message stays null.
                emailNotification.setErrorMsg(StringUtils.substring(e.getMessage(), 0, 255));
                emailNotificationDao.save(emailNotification);
                return;
            }
        } else {

            try {
                MimeMessage message = mailSender.createMimeMessage();
                // Multipart mode is needed for setText with both a plain and an HTML part, and
                // UTF-8 sets the charset for the headers and body.
                MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");

                // by default, MimeMessageHelper won't test the validity of email addresses
                // if they are null or blank, they will just not be set
                helper.setValidateAddresses(true);

                // set from display name and address
                if (StringUtils.isNotBlank(emailNotification.getFromPersonalName())) {
                    // The personal name is attached only when it is not blank, and a blank name
                    // falls back to the bare address.
                    helper.setFrom(emailNotification.getFromAddress(), emailNotification.getFromPersonalName());
                } else {
                    helper.setFrom(emailNotification.getFromAddress());
                }

                // set the subject
                helper.setSubject(emailNotification.getSubject());

                // set text/html content
                helper.setText(
                        StringUtils.isBlank(emailNotification.getTextContent()) ? "" : emailNotification.getTextContent(),
                        StringUtils.isBlank(emailNotification.getHtmlContent()) ? "" : emailNotification.getHtmlContent()
                );

                // set to recipient
                helper.setTo(emailNotification.getToAddress());
                mailSender.send(message);
            } catch (MessagingException | UnsupportedEncodingException | MailException | IllegalArgumentException e) {
                log.error("error sending email notification", e);
                emailNotification.setErrorDate(new Date());
                // Same 255-character limit as the API path, so the error message fits the stored
                // field whatever the transport.
                String errMsg = StringUtils.substring(e.getMessage(), 0, 255);
                emailNotification.setErrorMsg(errMsg);
                emailNotificationDao.save(emailNotification);
                return;
            }
        }

        // The end time is reached only on success, so failed notifications never get a process
        // time.
        long end = System.currentTimeMillis();

        emailNotification.setSentDate(new Date());
        emailNotification.setProcessTime(end - start);
        emailNotificationDao.save(emailNotification);
    }

    public void setMailSender(JavaMailSenderImpl mailSender) {
        this.mailSender = mailSender;
    }

    public void setEmailNotificationDao(EmailNotificationDao emailNotificationDao) {
        this.emailNotificationDao = emailNotificationDao;
    }

    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }

    public void setMailAPIService(MailAPIService mailAPIService) {
        this.mailAPIService = mailAPIService;
    }
}

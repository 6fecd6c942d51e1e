/*
 * Builds a JavaMail MimeMessage from the recipients, sender, subject and text gathered through its
 * setters and add methods. getMimeMessage builds a new message from the current state on every
 * call and uses UTF-8 throughout. It sends a multipart/alternative body only when HTML has been
 * supplied.
 */
package net.belsavia.ehelpdesk.common.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;

public class MailMessage {

    private static final String CHARSET = "UTF-8";

    private Session session;

    private List<String> to = new ArrayList<String>();

    private List<String> cc = new ArrayList<String>();

    private List<String> bcc = new ArrayList<String>();

    private String fromAddress;

    private String fromPersonal;

    private String subject;

    private String text;

    private String html;

    public MailMessage(Session session) {
        this.session = session;
    }

    /**
     * Clears any earlier HTML, so the next message built is plain text only.
     */
    public void setText(String text) {
        this.text = text;
        this.html = null;
    }

    public void setText(String text, String html) {
        this.text = text;
        this.html = html;
    }

    public void addTo(String address) {
        to.add(address);
    }

    public void addCc(String address) {
        cc.add(address);
    }

    public void addBcc(String address) {
        bcc.add(address);
    }

    public void setFrom(String address, String personal) {
        this.fromAddress = address;
        this.fromPersonal = personal;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public MimeMessage getMimeMessage() throws MessagingException, UnsupportedEncodingException {
        MimeMessage message = new MimeMessage(session);

        // With a non-blank personal name, the sender is encoded together with that name in UTF-8;
        // otherwise only the bare address string is used.
        if (StringUtils.isNotBlank(fromPersonal)) {
            message.setFrom(new InternetAddress(fromAddress, fromPersonal, CHARSET));
        } else {
            message.setFrom(new InternetAddress(fromAddress));
        }
        addRecipients(message, RecipientType.TO, to);
        addRecipients(message, RecipientType.CC, cc);
        addRecipients(message, RecipientType.BCC, bcc);

        message.setSubject(subject, CHARSET);
        message.setSentDate(new Date());

        // A null text becomes an empty body, so the message always has a text part.
        String plainText = text == null ? "" : text;
        if (html == null) {
            message.setText(plainText, CHARSET);
        } else {
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(plainText, CHARSET);
            MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setText(html, CHARSET, "html");

            // Plain part first and HTML last, because in multipart/alternative mail clients prefer
            // the last part they can display.
            MimeMultipart alternative = new MimeMultipart("alternative");
            alternative.addBodyPart(textPart);
            alternative.addBodyPart(htmlPart);
            message.setContent(alternative);
        }

        // saveChanges updates headers such as Content-Type and Message-ID from the finished
        // content before the message is returned.
        message.saveChanges();
        return message;
    }

    private void addRecipients(MimeMessage message, RecipientType type, List<String> addresses) throws MessagingException {
        for (String address : addresses) {
            // Blank entries are skipped. A kept entry may hold several comma-separated addresses,
            // since InternetAddress.parse splits them, and a malformed entry throws
            // AddressException.
            if (StringUtils.isNotBlank(address)) {
                message.addRecipients(type, InternetAddress.parse(address));
            }
        }
    }
}

/*
 * Plain in-memory holder for one email message: id, sender, cc addresses, subject, sent date, text
 * and HTML bodies, and attachments. Both lists start empty and have no setters, so callers fill
 * them through addCcAddress and addAttachment or through the live lists the getters return.
 */
package net.belsavia.ehelpdesk.domain.mail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmailMessage {

    private String messageId;

    /**
     * Two separate sender strings, from and fromAddress, and nothing here keeps them consistent
     * with each other.
     */
    private String from;

    private String fromAddress;

    private List<String> ccAddresses = new ArrayList<String>();

    private String subject;

    private Date sentDate;

    /**
     * Both bodies may be set, or one, or neither; each stays null until set.
     */
    private String textContent;

    private String htmlContent;

    private List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();

    public EmailMessage() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public List<String> getCcAddresses() {
        return ccAddresses;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public List<EmailAttachment> getAttachments() {
        return attachments;
    }

    /**
     * Appends with no null or duplicate check, so the list keeps every call in order. For example,
     * adding the same address twice leaves two entries.
     */
    public void addCcAddress(String ccAddress) {
        ccAddresses.add(ccAddress);
    }

    public void addAttachment(EmailAttachment attachment) {
        attachments.add(attachment);
    }
}

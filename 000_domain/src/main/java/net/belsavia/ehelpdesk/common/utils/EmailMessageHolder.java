/*
 * Gathers everything needed to compose an email: recipient lists, sender address and display name,
 * subject, plain text, an HTML body, a plain-text flag and attachments. The list fields are
 * created empty and have no setters. Callers fill them through the live lists that the getters
 * return, or through addToAddress.
 */
package net.belsavia.ehelpdesk.common.utils;

import java.util.ArrayList;
import java.util.List;

public class EmailMessageHolder {

    public static final String emailSplitRegex = "\\s*[,;]\\s*";

    private List<String> toAddress = new ArrayList<String>();

    private List<String> ccAddress = new ArrayList<String>();

    private List<String> bccAddress = new ArrayList<String>();

    private String fromAddress;

    private String fromDisplayName;

    private String subject;

    private String text;

    private String htmlBody;

    private boolean plainText;

    private List<EmailMessageAttachmentHolder> attachments = new ArrayList<EmailMessageAttachmentHolder>();

    public EmailMessageHolder() {
    }

    public List<String> getToAddress() {
        return toAddress;
    }

    public List<String> getCcAddress() {
        return ccAddress;
    }

    public List<String> getBccAddress() {
        return bccAddress;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public boolean isPlainText() {
        return plainText;
    }

    public void setPlainText(boolean plainText) {
        this.plainText = plainText;
    }

    public List<EmailMessageAttachmentHolder> getAttachments() {
        return attachments;
    }

    /**
     * Appends the address exactly as given, with no splitting, trimming or duplicate check, so a
     * combined string stays one entry.
     */
    public void addToAddress(String address) {
        toAddress.add(address);
    }
}

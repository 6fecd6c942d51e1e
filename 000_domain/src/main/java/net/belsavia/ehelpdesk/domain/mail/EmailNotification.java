/*
 * Persists one outgoing email notification with sender, recipient, subject and bodies. It also
 * records when the notification was created, sent or failed, along with an error message and a
 * processing time. Content and addresses are read back through getters, while the send outcome
 * fields are set through setters only.
 */
package net.belsavia.ehelpdesk.domain.mail;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class EmailNotification {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String fromAddress;

    private String fromPersonalName;

    private String toAddress;

    private String subject;

    @Lob
    private String textContent;

    @Lob
    private String htmlContent;

    /**
     * TIMESTAMP keeps both the date and the time of day, unlike the DATE columns used elsewhere.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date sentDate;

    /**
     * Stays null unless a failure is recorded through setErrorDate.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date errorDate;

    /**
     * Ordinary string column with the provider's default length.
     */
    private String errorMsg;

    /**
     * Primitive long, so it is 0 rather than null until set. The unit is whatever the caller
     * passes.
     */
    private long processTime;

    public EmailNotification() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromPersonalName() {
        return fromPersonalName;
    }

    public void setFromPersonalName(String fromPersonalName) {
        this.fromPersonalName = fromPersonalName;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public void setErrorDate(Date errorDate) {
        this.errorDate = errorDate;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setProcessTime(long processTime) {
        this.processTime = processTime;
    }
}

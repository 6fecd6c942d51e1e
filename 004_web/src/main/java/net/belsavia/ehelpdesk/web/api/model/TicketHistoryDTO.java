/*
 * Mutable bean for one ticket history entry, carrying a subject, a comment, the submission time
 * and a nested UserDTO.
 */
package net.belsavia.ehelpdesk.web.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class TicketHistoryDTO {
    private Integer id;
    private String subject;
    private String comment;
    private Date submittedDate;
    /**
     * A nested UserDTO, so its phone set is serialized inside each history entry.
     */
    private UserDTO user;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * submittedDate is written as a string in the pattern year-month-day hours:minutes, so clients
     * do not see seconds.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd HH:mm")
    public Date getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(Date submittedDate) {
        this.submittedDate = submittedDate;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }
}

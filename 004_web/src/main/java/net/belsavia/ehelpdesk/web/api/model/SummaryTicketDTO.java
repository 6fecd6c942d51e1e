/*
 * Flat, mutable view of a ticket for list responses. Related entities are reduced to display
 * names, and the submitter is carried as name, email and phone strings. Apart from id, createdDate
 * is the only field that is not a string.
 */
package net.belsavia.ehelpdesk.web.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class SummaryTicketDTO {
    private Integer id;
    private String subject;
    private String locationName;
    private String statusName;
    private String priorityName;
    private String categoryName;
    private String categoryOptionName;
    /**
     * The assigned user is carried as a name string, not as a nested UserDTO.
     */
    private String userNameAssigned;
    private Date createdDate;
    /**
     * Submitter contact details are stored as plain strings, and this class applies no format
     * checks to them.
     */
    private String submittedByName;
    private String submittedByEmail;
    private String submittedByPhone;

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

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryOptionName() {
        return categoryOptionName;
    }

    public void setCategoryOptionName(String categoryOptionName) {
        this.categoryOptionName = categoryOptionName;
    }

    public String getUserNameAssigned() {
        return userNameAssigned;
    }

    public void setUserNameAssigned(String userNameAssigned) {
        this.userNameAssigned = userNameAssigned;
    }

    /**
     * Jackson writes createdDate as a string in the pattern year-month-day hours:minutes, dropping
     * seconds; without a timezone in JsonFormat, Jackson formats in UTC, so the text can differ
     * from server local time.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd HH:mm")
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * The Date reference is stored as given, so later changes to the caller's Date object show up
     * here.
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getSubmittedByName() {
        return submittedByName;
    }

    public void setSubmittedByName(String submittedByName) {
        this.submittedByName = submittedByName;
    }

    public String getSubmittedByEmail() {
        return submittedByEmail;
    }

    public void setSubmittedByEmail(String submittedByEmail) {
        this.submittedByEmail = submittedByEmail;
    }

    public String getSubmittedByPhone() {
        return submittedByPhone;
    }

    public void setSubmittedByPhone(String submittedByPhone) {
        this.submittedByPhone = submittedByPhone;
    }
}

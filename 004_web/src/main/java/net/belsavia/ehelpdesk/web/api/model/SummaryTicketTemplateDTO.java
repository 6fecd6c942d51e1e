/*
 * Summary view of a ticket template with the same display-name fields as SummaryTicketDTO but no
 * submitter details. equals and hashCode are value-based, so instances can be compared or
 * deduplicated in hash-based sets.
 */
package net.belsavia.ehelpdesk.web.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.Objects;

public class SummaryTicketTemplateDTO {
    private Integer id;
    private String subject;
    private String locationName;
    private String statusName;
    private String priorityName;
    private String categoryName;
    private String categoryOptionName;
    private String userNameAssigned;
    private Date createdDate;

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
     * createdDate is serialized as a year-month-day hours:minutes string, yet equality below still
     * compares the full Date down to the millisecond.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd HH:mm")
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a base
        // instance, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SummaryTicketTemplateDTO that = (SummaryTicketTemplateDTO) o;
        // All nine fields take part, each compared with Objects.equals so that two nulls match;
        // for example, two templates whose createdDate differs by one millisecond are unequal.
        return Objects.equals(id, that.id)
                && Objects.equals(subject, that.subject)
                && Objects.equals(locationName, that.locationName)
                && Objects.equals(statusName, that.statusName)
                && Objects.equals(priorityName, that.priorityName)
                && Objects.equals(categoryName, that.categoryName)
                && Objects.equals(categoryOptionName, that.categoryOptionName)
                && Objects.equals(userNameAssigned, that.userNameAssigned)
                && Objects.equals(createdDate, that.createdDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, so equal objects get equal hashes; changing a
        // field after the object is added to a HashSet leaves it in the wrong bucket.
        return Objects.hash(id, subject, locationName, statusName, priorityName, categoryName, categoryOptionName, userNameAssigned, createdDate);
    }
}

/*
 * Carries one ticket in the form the web API sends: scalar fields, user references turned into
 * UserDTO objects, and location, status, priority, category, option and group kept as domain
 * objects. DTOConverter.convertTicketToTDO fills every field from a Ticket. The three date getters
 * carry JsonFormat, so Jackson writes those dates as formatted strings, not as numbers. When
 * Jackson reads this type, the domain-typed fields go through the wrapped deserializers that the
 * message-converter post-processor registers.
 */
package net.belsavia.ehelpdesk.web.api.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.TicketPriority;

public class TicketDTO {
    /**
     * A primitive int, so a ticket with no id set reads and serializes as 0, never null.
     */
    private int id;
    private String subject;
    /**
     * Location, status, priority, category, option and group are domain objects, not DTOs, so
     * their JSON shape follows their own classes.
     */
    private Location location;
    private Status status;
    private TicketPriority priority;
    private Category category;
    private CategoryOption categoryOption;
    /**
     * The three user fields hold UserDTO values; convertTicketToTDO leaves assignedTo null when
     * the ticket has no assignee or the assignee has no user role.
     */
    private UserDTO assignedTo;
    private Date createdDate;
    private UserDTO submittedBy;
    private Date modifiedDate;
    private Group group;
    private UserDTO contact;
    private Date estimateCompleteDate;
    private String note;
    /**
     * The notify flags are boxed Booleans, so null, meaning not given, is kept apart from false.
     */
    private Boolean notifyUser;
    private Boolean notifyTech;
    private Boolean notifyCcBc;
    /**
     * Filled in the order of the ticket's history, with each entry made by
     * convertTicketHistoryToDTO.
     */
    private List<TicketHistoryDTO> ticketHistory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public TicketPriority getPriority() {
        return priority;
    }

    public void setPriority(TicketPriority priority) {
        this.priority = priority;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public CategoryOption getCategoryOption() {
        return categoryOption;
    }

    public void setCategoryOption(CategoryOption categoryOption) {
        this.categoryOption = categoryOption;
    }

    public UserDTO getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(UserDTO assignedTo) {
        this.assignedTo = assignedTo;
    }

    /**
     * Dates are formatted to the minute, so seconds and milliseconds are dropped; with no time
     * zone in the annotation, Jackson uses the mapper's default zone.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd HH:mm")
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Same minute-precision string format as the created date.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd HH:mm")
    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public UserDTO getContact() {
        return contact;
    }

    public void setContact(UserDTO contact) {
        this.contact = contact;
    }

    /**
     * Filled from the ticket's estimated date by convertTicketToTDO.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd HH:mm")
    public Date getEstimateCompleteDate() {
        return estimateCompleteDate;
    }

    public void setEstimateCompleteDate(Date estimateCompleteDate) {
        this.estimateCompleteDate = estimateCompleteDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Boolean getNotifyUser() {
        return notifyUser;
    }

    public void setNotifyUser(Boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    public Boolean getNotifyTech() {
        return notifyTech;
    }

    public void setNotifyTech(Boolean notifyTech) {
        this.notifyTech = notifyTech;
    }

    public Boolean getNotifyCcBc() {
        return notifyCcBc;
    }

    public void setNotifyCcBc(Boolean notifyCcBc) {
        this.notifyCcBc = notifyCcBc;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public UserDTO getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(UserDTO submittedBy) {
        this.submittedBy = submittedBy;
    }

    public List<TicketHistoryDTO> getTicketHistory() {
        return ticketHistory;
    }

    public void setTicketHistory(List<TicketHistoryDTO> ticketHistory) {
        this.ticketHistory = ticketHistory;
    }
}

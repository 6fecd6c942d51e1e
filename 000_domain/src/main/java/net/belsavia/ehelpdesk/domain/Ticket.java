/*
 * Maps a help desk ticket as the central JPA entity. It holds the ticket's text, status, priority
 * and resolution; its location, group and category; the people involved; linked assets and
 * template launch; lifecycle timestamps; and notification flags. Child sets of attachments,
 * history, audit entries and custom field values cascade with the ticket, while knowledge base
 * links are owned by KnowledgeBase. History and custom values must go through their add methods,
 * which set the back-reference that writes the foreign key.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;

import org.hibernate.annotations.Filter;

/**
 * When the Hibernate filter ttPendingTickets is enabled on a session with a ttPendingId parameter,
 * queries keep only tickets whose ticketTemplateStatus is null or differs from it; e.g. with
 * ttPendingId 1, a ticket at status 1 is hidden and tickets at null or 2 are returned. While the
 * filter is disabled, no rows are excluded.
 */
@Entity
@Filter(name = "ttPendingTickets", condition = "(ticketTemplateStatus is null or ticketTemplateStatus <> :ttPendingId)")
public class Ticket {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * A plain integer kept beside the generated id; it is not a relation, and nothing here ties it
     * to the transient oldTicket.
     */
    private Integer oldTicketId;

    private String subject;

    /**
     * A large-object column, so the note text is not limited by the default string column length.
     */
    @Lob
    private String note;

    @ManyToOne
    @JoinColumn(name = "status_id")
    private Status status;

    @ManyToOne
    @JoinColumn(name = "priority_id")
    private TicketPriority priority;

    @ManyToOne
    @JoinColumn(name = "resolution_id")
    private TicketResolution resolution;

    @ManyToOne
    @JoinColumn(name = "location_id")
    private Location location;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    @ManyToOne
    @JoinColumn(name = "category_id")
    private Category category;

    @ManyToOne
    @JoinColumn(name = "categoryOption_id")
    private CategoryOption categoryOption;

    /**
     * assignedTo points at a UserRoleGroup rather than a User, while submittedBy and contact are
     * separate User links that may name the same user or different ones.
     */
    @ManyToOne
    @JoinColumn(name = "assignedTo_id")
    private UserRoleGroup assignedTo;

    @ManyToOne
    @JoinColumn(name = "submittedBy_id")
    private User submittedBy;

    @ManyToOne
    @JoinColumn(name = "contact_id")
    private User contact;

    /**
     * Two separate asset links, Asset and ZenAsset, each with its own column; both, one or neither
     * may be set.
     */
    @ManyToOne
    @JoinColumn(name = "asset_id")
    private Asset asset;

    @ManyToOne
    @JoinColumn(name = "zenAsset_id")
    private ZenAsset zenAsset;

    @ManyToOne
    @JoinColumn(name = "ticketTemplateLaunch_id")
    private TicketTemplateLaunch ticketTemplateLaunch;

    /**
     * The ttPendingTickets filter compares against this value, and a null value always passes that
     * filter.
     */
    private Integer ticketTemplateStatus;

    private String ticketTemplateName;

    /**
     * TIMESTAMP keeps both the date and the time of day; callers set all these dates, since this
     * class fills in none of them.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date estimatedDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date responseDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date resolutionDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date closedDate;

    /**
     * Boxed Booleans, so each notify flag can be null as well as true or false.
     */
    private Boolean notifyUser;

    private Boolean notifyTech;

    private Boolean notifyCcBc;

    /**
     * Ticket owns the Ticket_Attachment join table and cascades every operation, so an attachment
     * added here is saved with the ticket and removed with it on delete.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "Ticket_Attachment",
            joinColumns = @JoinColumn(name = "ticket_id"),
            inverseJoinColumns = @JoinColumn(name = "attachment_id"))
    private Set<Attachment> attachments = new HashSet<Attachment>();

    /**
     * History and audit are loaded sorted by createdDate and dateStamp; the LinkedHashSet keeps
     * that order, and entries added later are appended in insertion order.
     */
    @OneToMany(mappedBy = "ticket", cascade = CascadeType.ALL)
    @OrderBy("createdDate")
    private Set<TicketHistory> ticketHistory = new LinkedHashSet<TicketHistory>();

    @OneToMany(mappedBy = "ticket", cascade = CascadeType.ALL)
    @OrderBy("dateStamp")
    private Set<TicketAudit> ticketAudit = new LinkedHashSet<TicketAudit>();

    /**
     * orphanRemoval deletes a custom field value row once it is taken out of this set; each
     * value's ticket field owns the foreign key.
     */
    @OneToMany(mappedBy = "ticket", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<CustomFieldValues> customeFieldValues = new LinkedHashSet<CustomFieldValues>();

    /**
     * This is the inverse side: link rows are written from KnowledgeBase's tickets collection, so
     * addKnowledgeBase alone does not store a link unless that collection also holds this ticket.
     */
    @ManyToMany(mappedBy = "tickets")
    private Set<KnowledgeBase> knowledgeBases = new HashSet<KnowledgeBase>();

    /**
     * Not persisted and left out of JSON, so it holds another Ticket in memory only.
     */
    @JsonIgnore
    @Transient
    private Ticket oldTicket;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOldTicketId() {
        return oldTicketId;
    }

    public void setOldTicketId(Integer oldTicketId) {
        this.oldTicketId = oldTicketId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public TicketPriority getPriority() {
        return priority;
    }

    public void setPriority(TicketPriority priority) {
        this.priority = priority;
    }

    public TicketResolution getResolution() {
        return resolution;
    }

    public void setResolution(TicketResolution resolution) {
        this.resolution = resolution;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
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

    public UserRoleGroup getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(UserRoleGroup assignedTo) {
        this.assignedTo = assignedTo;
    }

    public User getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(User submittedBy) {
        this.submittedBy = submittedBy;
    }

    public User getContact() {
        return contact;
    }

    public void setContact(User contact) {
        this.contact = contact;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public ZenAsset getZenAsset() {
        return zenAsset;
    }

    public void setZenAsset(ZenAsset zenAsset) {
        this.zenAsset = zenAsset;
    }

    public TicketTemplateLaunch getTicketTemplateLaunch() {
        return ticketTemplateLaunch;
    }

    public void setTicketTemplateLaunch(TicketTemplateLaunch ticketTemplateLaunch) {
        this.ticketTemplateLaunch = ticketTemplateLaunch;
    }

    public Integer getTicketTemplateStatus() {
        return ticketTemplateStatus;
    }

    public void setTicketTemplateStatus(Integer ticketTemplateStatus) {
        this.ticketTemplateStatus = ticketTemplateStatus;
    }

    public String getTicketTemplateName() {
        return ticketTemplateName;
    }

    public void setTicketTemplateName(String ticketTemplateName) {
        this.ticketTemplateName = ticketTemplateName;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Date getEstimatedDate() {
        return estimatedDate;
    }

    public void setEstimatedDate(Date estimatedDate) {
        this.estimatedDate = estimatedDate;
    }

    public Date getResponseDate() {
        return responseDate;
    }

    public void setResponseDate(Date responseDate) {
        this.responseDate = responseDate;
    }

    public Date getResolutionDate() {
        return resolutionDate;
    }

    public void setResolutionDate(Date resolutionDate) {
        this.resolutionDate = resolutionDate;
    }

    public Date getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(Date closedDate) {
        this.closedDate = closedDate;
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

    public Set<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Set<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Only adds to the set; no back-reference is needed because Ticket owns the join table.
     */
    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    public Set<TicketHistory> getTicketHistory() {
        return ticketHistory;
    }

    /**
     * Returns a fresh ArrayList copy in the set's order, so changing the list leaves the entity's
     * history unchanged.
     */
    public List<TicketHistory> getTicketHistoryList() {
        return new ArrayList<TicketHistory>(ticketHistory);
    }

    public void addTicketHistory(TicketHistory history) {
        // Setting the owning side first is required; without it the history entry's foreign key to
        // this ticket would not be written.
        history.setTicket(this);
        ticketHistory.add(history);
    }

    /**
     * Returns the live set, and there is no adder, so callers must set each audit entry's ticket
     * themselves before adding it.
     */
    public Set<TicketAudit> getTicketAudit() {
        return ticketAudit;
    }

    public Set<CustomFieldValues> getCustomeFieldValues() {
        return customeFieldValues;
    }

    public void setCustomeFieldValues(Set<CustomFieldValues> customeFieldValues) {
        this.customeFieldValues = customeFieldValues;
    }

    public void addCustomeFieldValues(CustomFieldValues customFieldValues) {
        // As with history, the value's ticket must be set for its foreign key to be written and
        // for orphanRemoval to track it.
        customFieldValues.setTicket(this);
        customeFieldValues.add(customFieldValues);
    }

    public void addKnowledgeBase(KnowledgeBase knowledgeBase) {
        knowledgeBases.add(knowledgeBase);
    }

    public Ticket getOldTicket() {
        return oldTicket;
    }

    public void setOldTicket(Ticket oldTicket) {
        this.oldTicket = oldTicket;
    }
}

/*
 * JPA entity holding the preset values for a ticket built from a template: a name, subject,
 * location, group, category and option, status, priority and assignee. Each template belongs to a
 * TicketTemplateMaster through master_id. The master maps its template set by this field and
 * cascades to it, so saving or removing a master also saves or removes its templates. The
 * attachment list lives only in memory and is never written to the database.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class TicketTemplate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String templateName;

    private String subject;

    /**
     * Owning side of the master link, since the master's template set is mapped by this field. It
     * is hidden from JSON so that serialising a template does not pull in its master and, through
     * it, every sibling template.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "master_id")
    private TicketTemplateMaster master;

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

    @ManyToOne
    @JoinColumn(name = "status_id")
    private Status status;

    @ManyToOne
    @JoinColumn(name = "priority_id")
    private TicketPriority priority;

    /**
     * The assignee is a UserRoleGroup, which links a user role to a group, rather than a User.
     */
    @ManyToOne
    @JoinColumn(name = "assignedTo_id")
    private UserRoleGroup assignedTo;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @Transient
    private List attchmnt = new ArrayList();

    /**
     * JPA needs a no-argument constructor to build instances from loaded rows.
     */
    public TicketTemplate() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public TicketTemplateMaster getMaster() {
        return master;
    }

    public void setMaster(TicketTemplateMaster master) {
        this.master = master;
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

    public UserRoleGroup getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(UserRoleGroup assignedTo) {
        this.assignedTo = assignedTo;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public List getAttchmnt() {
        return attchmnt;
    }

    public void setAttchmnt(List attchmnt) {
        this.attchmnt = attchmnt;
    }
}

/*
 * Persistent knowledge article with a subject, long problem and resolution text, a Group, an
 * approval state and a view counter. Tags are stored as KnowledgeTag rows and exposed as plain
 * strings through a lazily built cache. Attachments and linked tickets each use their own join
 * table. Saving or deleting an article cascades to tags and attachments but not to tickets.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.belsavia.ehelpdesk.domain.utils.Approval;

@Entity
public class KnowledgeBase {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String subject;

    /**
     * Lob maps problem and resolution to large-object columns, so their length is not limited by
     * an ordinary varchar size.
     */
    @Lob
    private String problem;

    @Lob
    private String resolution;

    @ManyToOne
    @JoinColumn(name = "group_id")
    private Group group;

    /**
     * Starts as FALSE. Because the type is boxed, setIsPrivate(null) is accepted, and getIsPrivate
     * then returns null.
     */
    private Boolean isPrivate = Boolean.FALSE;

    /**
     * Stored by constant name, so renaming an Approval constant breaks reading old rows. It is
     * null until set.
     */
    @Enumerated(EnumType.STRING)
    private Approval approval;

    private Integer timesViewed = 0;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedDate;

    /**
     * Inverse side of KnowledgeTag.knowledgeBase with cascade ALL. A tag only gets its foreign key
     * if setKnowledgeBase is also called. Without orphanRemoval, removing a tag from this list
     * does not delete its row.
     */
    @OneToMany(mappedBy = "knowledgeBase", cascade = CascadeType.ALL)
    private List<KnowledgeTag> knowledgeTags = new ArrayList<KnowledgeTag>();

    /**
     * Transient string view of knowledgeTags, filled on the first getTags call or supplied
     * directly through setTags.
     */
    @Transient
    private List<String> tags;

    /**
     * Unidirectional one-to-many through KnowledgeBase_Attachment, so each link is a join row, not
     * a column on the attachment table.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "KnowledgeBase_Attachment",
            joinColumns = @JoinColumn(name = "knowledgeBase_id"),
            inverseJoinColumns = @JoinColumn(name = "attachment_id"))
    private Set<Attachment> attachments = new HashSet<Attachment>();

    @Transient
    private List attchmnt = new ArrayList();

    /**
     * This side owns KnowledgeBase_Ticket, so links are written from here. Jackson skips the set,
     * which keeps tickets out of an article's JSON.
     */
    @JsonIgnore
    @ManyToMany
    @JoinTable(name = "KnowledgeBase_Ticket",
            joinColumns = @JoinColumn(name = "knowledgeBase_id"),
            inverseJoinColumns = @JoinColumn(name = "ticket_id"))
    private Set<Ticket> tickets = new HashSet<Ticket>();

    public KnowledgeBase() {
    }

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

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Approval getApproval() {
        return approval;
    }

    public void setApproval(Approval approval) {
        this.approval = approval;
    }

    public Integer getTimesViewed() {
        return timesViewed;
    }

    public void setTimesViewed(Integer timesViewed) {
        this.timesViewed = timesViewed;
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

    public List<KnowledgeTag> getKnowledgeTags() {
        return knowledgeTags;
    }

    public void setKnowledgeTags(List<KnowledgeTag> knowledgeTags) {
        this.knowledgeTags = knowledgeTags;
    }

    /**
     * Builds the list once from knowledgeTags and caches it. Later changes to knowledgeTags do not
     * show until setTags(null) clears the cache. With tags "vpn" and "wifi" it returns ["vpn",
     * "wifi"].
     */
    public List<String> getTags() {
        if (tags == null) {
            tags = new ArrayList<String>();
            for (KnowledgeTag knowledgeTag : knowledgeTags) {
                tags.add(knowledgeTag.getValue());
            }
        }
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Set<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Set<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List getAttchmnt() {
        return attchmnt;
    }

    public void setAttchmnt(List attchmnt) {
        this.attchmnt = attchmnt;
    }

    public Set<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(Set<Ticket> tickets) {
        this.tickets = tickets;
    }

    /**
     * Adds to the owning set only. The HashSet drops a ticket already present by Ticket's equals.
     */
    public void addTicket(Ticket ticket) {
        tickets.add(ticket);
    }
}

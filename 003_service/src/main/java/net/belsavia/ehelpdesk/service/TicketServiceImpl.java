/*
 * Handles the lifecycle of help-desk tickets: loading, saving with audit, status history and SLA
 * updates, searching, deleting, and queuing notifications. getTicketById attaches a field copy of
 * the stored ticket as its old ticket. The private saveTicket compares the edited ticket with that
 * copy through AUDITED_PROPERTIES to write audit rows. createHTMLComments and createTextComments
 * walk the same table to describe the changes that sendEmailNotification mails. Searches turn
 * request values into a TicketFilter and run it through TicketFilterService, together with the
 * user or null. Collaborators are injected through setters.
 */
package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.dao.CustomFieldValuesDao;
import net.belsavia.ehelpdesk.dao.TicketDao;
import net.belsavia.ehelpdesk.dao.TicketHistoryDao;
import net.belsavia.ehelpdesk.dao.UserDao;
import net.belsavia.ehelpdesk.domain.AdvancedTicketsFilter;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.SurveyData;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketAudit;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.TicketStatusHistory;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.service.sla.SLAService;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;

public class TicketServiceImpl implements TicketService {

    private static final Log log = LogFactory.getLog(TicketServiceImpl.class);

    /**
     * Before and after values longer than this are cut to this many characters when they are
     * written to an audit row.
     */
    private static final int AUDIT_VALUE_LENGTH = 4000;
    /**
     * This pattern is used both to parse search dates and to write dates into the TicketFilter.
     */
    private static final String FILTER_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Audited and displayed dates keep only minutes, so a change in seconds alone is neither
     * audited nor listed.
     */
    private static final String AUDIT_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /** created-date operators of TicketFilter */
    private static final Integer DATE_BEFORE = 5;
    private static final Integer DATE_AFTER = 6;
    private static final Integer DATE_BETWEEN = 7;

    /**
     * The ticket properties that are audited and listed in the change comments: the audit keeps
     * the value (an id for a reference), the comments show the text.
     */
    private static final List<AuditedProperty> AUDITED_PROPERTIES = new ArrayList<AuditedProperty>();

    static {
        // The list order is the order of the audit rows and of the lines in the change comments.
        // Each entry pairs a stored value with a displayed text. For references the value is the
        // id, so renaming the referenced object is not seen as a change, while the text is its
        // name.
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.subject", "Subject", Ticket::getSubject, Ticket::getSubject));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.status", "Status",
                t -> t.getStatus() == null ? null : String.valueOf(t.getStatus().getId()),
                t -> t.getStatus() == null ? null : t.getStatus().getName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.priority", "Priority",
                t -> t.getPriority() == null ? null : String.valueOf(t.getPriority().getId()),
                t -> t.getPriority() == null ? null : t.getPriority().getName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.resolution", "Resolution",
                t -> t.getResolution() == null ? null : String.valueOf(t.getResolution().getId()),
                t -> t.getResolution() == null ? null : t.getResolution().getName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.location", "Location",
                t -> t.getLocation() == null ? null : String.valueOf(t.getLocation().getId()),
                t -> t.getLocation() == null ? null : t.getLocation().getName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.group", "Group",
                t -> t.getGroup() == null ? null : String.valueOf(t.getGroup().getId()),
                t -> t.getGroup() == null ? null : t.getGroup().getName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.category", "Category",
                t -> t.getCategory() == null ? null : String.valueOf(t.getCategory().getId()),
                t -> t.getCategory() == null ? null : t.getCategory().getName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.categoryOption", "Category Option",
                t -> t.getCategoryOption() == null ? null : String.valueOf(t.getCategoryOption().getId()),
                t -> t.getCategoryOption() == null ? null : t.getCategoryOption().getName()));
        // An assignment is audited by its UserRoleGroup id but shown as the assigned user's name,
        // or the group's name when the assignment has no user.
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.assignedTo", "Assigned To",
                t -> t.getAssignedTo() == null ? null : String.valueOf(t.getAssignedTo().getId()),
                t -> getAssigneeName(t.getAssignedTo())));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.contact", "Contact",
                t -> t.getContact() == null ? null : String.valueOf(t.getContact().getId()),
                t -> t.getContact() == null ? null : t.getContact().getDisplayName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.asset", "Asset",
                t -> t.getAsset() == null ? null : String.valueOf(t.getAsset().getId()),
                t -> t.getAsset() == null ? null : t.getAsset().getName()));
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.zenAsset", "ZENworks Asset",
                t -> t.getZenAsset() == null ? null : String.valueOf(t.getZenAsset().getId()),
                t -> t.getZenAsset() == null ? null : t.getZenAsset().getAssetName()));
        // The estimated date is compared and shown in the minute-precision audit format.
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.estimatedDate", "Estimated Date",
                t -> formatDate(t.getEstimatedDate()), t -> formatDate(t.getEstimatedDate())));
        // The note is audited in full, up to the audit length limit.
        AUDITED_PROPERTIES.add(new AuditedProperty("ticket.note", "Note", Ticket::getNote, Ticket::getNote));
    }

    /**
     * Injected collaborators. None is checked for null.
     */
    private TicketDao ticketDao;
    private TicketHistoryDao ticketHistoryDao;
    private CustomFieldValuesDao customFieldValuesDao;
    private TicketStatusHistoryService ticketStatusHistoryService;
    private TicketFilterService ticketFilterService;
    private SLAService slaService;
    private AssetService assetService;
    private AttachmentService attachmentService;
    private EmailNotificationService emailNotificationService;
    private MailService mailService;
    private UserDao userDao;

    public List<Ticket> getTickets() {
        return ticketDao.getTickets();
    }

    /**
     * Returns the ticket with a copy of its stored state as old ticket, so that a later
     * saveTicket audits what the caller changed in between.
     */
    public Ticket getTicketById(Integer id) {
        // The copy is made only when the ticket has no old ticket yet. A ticket that already
        // carries one keeps it, so later saves of that object still compare against the first
        // snapshot.
        Ticket ticket = ticketDao.getTicketById(id);
        if (ticket != null && ticket.getOldTicket() == null) {
            ticket.setOldTicket(copyTicket(ticket));
        }
        return ticket;
    }

    /**
     * Copies the plain fields and references that the audit, the closing dates and the
     * notifications read. History, attachments, audit and custom field values are not set on the
     * copy, so it serves only for comparisons.
     */
    private Ticket copyTicket(Ticket ticket) {
        Ticket copy = new Ticket();
        copy.setId(ticket.getId());
        copy.setOldTicketId(ticket.getOldTicketId());
        copy.setSubject(ticket.getSubject());
        copy.setNote(ticket.getNote());
        copy.setStatus(ticket.getStatus());
        copy.setPriority(ticket.getPriority());
        copy.setResolution(ticket.getResolution());
        copy.setLocation(ticket.getLocation());
        copy.setGroup(ticket.getGroup());
        copy.setCategory(ticket.getCategory());
        copy.setCategoryOption(ticket.getCategoryOption());
        copy.setAssignedTo(ticket.getAssignedTo());
        copy.setSubmittedBy(ticket.getSubmittedBy());
        copy.setContact(ticket.getContact());
        copy.setAsset(ticket.getAsset());
        copy.setZenAsset(ticket.getZenAsset());
        copy.setTicketTemplateLaunch(ticket.getTicketTemplateLaunch());
        copy.setTicketTemplateStatus(ticket.getTicketTemplateStatus());
        copy.setTicketTemplateName(ticket.getTicketTemplateName());
        copy.setCreatedDate(ticket.getCreatedDate());
        copy.setModifiedDate(ticket.getModifiedDate());
        copy.setEstimatedDate(ticket.getEstimatedDate());
        copy.setResponseDate(ticket.getResponseDate());
        copy.setResolutionDate(ticket.getResolutionDate());
        copy.setClosedDate(ticket.getClosedDate());
        copy.setNotifyUser(ticket.getNotifyUser());
        copy.setNotifyTech(ticket.getNotifyTech());
        copy.setNotifyCcBc(ticket.getNotifyCcBc());
        return copy;
    }

    public void saveTicket(Ticket ticket, User user) {
        // The public single-ticket save never takes the e-mail-to-ticket path.
        saveTicket(ticket, user, false);
    }

    /**
     * Saves a ticket changed by a user: dates are kept up to date, new attachments are stored
     * through the active storage provider, the changes against the old ticket are audited, a status
     * change is recorded in the status history and the SLA status and asset audit are updated.
     */
    private void saveTicket(Ticket ticket, User user, boolean fromEmailToTicket) {
        // One timestamp serves as the created, modified, closing, history and audit date of this
        // save, so all of them match.
        Date now = new Date();
        // A ticket without an id is new: it gets no audit rows, and checkSLA is told that it is
        // new.
        boolean isNew = ticket.getId() == null;
        Ticket oldTicket = ticket.getOldTicket();

        if (ticket.getCreatedDate() == null) {
            ticket.setCreatedDate(now);
        }
        // The saving user becomes the submitter only when none is set.
        if (ticket.getSubmittedBy() == null) {
            ticket.setSubmittedBy(user);
        }
        ticket.setModifiedDate(now);
        // Runs after the dates above. It compares the status with the snapshot's to tell a closing
        // from an already closed ticket.
        updateClosingDates(ticket, oldTicket, now);

        // The ticket's attachments and those of each history entry are saved before the ticket
        // that refers to them.
        attachmentService.save(ticket.getAttachments());
        // Each entry is linked back to the ticket and, where missing, gets this save's date and
        // user.
        for (TicketHistory ticketHistory : ticket.getTicketHistory()) {
            ticketHistory.setTicket(ticket);
            if (ticketHistory.getCreatedDate() == null) {
                ticketHistory.setCreatedDate(now);
            }
            if (ticketHistory.getUser() == null) {
                ticketHistory.setUser(user);
            }
            attachmentService.save(ticketHistory.getAttachments());
        }
        // Custom field values are linked back to the ticket before it is saved.
        for (CustomFieldValues customFieldValues : ticket.getCustomeFieldValues()) {
            customFieldValues.setTicket(ticket);
        }

        // Auditing needs both an existing ticket and an old ticket. A ticket whose old ticket was
        // never set gets no audit rows.
        if (!isNew && oldTicket != null) {
            auditChanges(ticket, oldTicket, now);
        }

        // The response date is set only while it is empty, the ticket has a group and its history
        // is authored. Once set, it is not recomputed here.
        if (ticket.getResponseDate() == null && ticket.getGroup() != null && hasAuthoredHistory(ticket)) {
            ticket.setResponseDate(slaService.getResponseTimeDate(ticket));
        }

        // The choice of DAO save method is the only difference between the normal path and the
        // e-mail-to-ticket path.
        if (fromEmailToTicket) {
            ticketDao.saveEmailToConfigServiceTicket(ticket);
        } else {
            ticketDao.saveServiceTicket(ticket);
        }

        // The status history is written after the save, so the lookup by ticket works on the saved
        // ticket.
        recordStatusChange(ticket);
        slaService.checkSLA(ticket, isNew);
        // The asset audit runs only when an old ticket is present.
        if (oldTicket != null) {
            assetService.auditAssociatedTickets(ticket, user, now);
        }
    }

    /**
     * The first technician reply dates the response; it is looked for only when the ticket has
     * history entries and each of them has an author.
     */
    private boolean hasAuthoredHistory(Ticket ticket) {
        // An empty history counts as not authored here, so a ticket without entries gets no
        // response date. The history service's own check returns true for an empty list.
        if (ticket.getTicketHistory().isEmpty()) {
            return false;
        }
        for (TicketHistory ticketHistory : ticket.getTicketHistory()) {
            if (ticketHistory.getUser() == null || ticketHistory.getCreatedDate() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Closing a ticket dates its resolution (when not yet dated) and its closing; reopening it
     * clears the closing date.
     */
    private void updateClosingDates(Ticket ticket, Ticket oldTicket, Date now) {
        // Cases: open to closed sets the closed date and, if empty, the resolution date. Closed to
        // closed keeps the closed date unless it is missing. Closed to open clears the closed date
        // but keeps the resolution date. A new ticket has no old ticket, so one created closed is
        // dated at once.
        boolean closed = isClosed(ticket);
        boolean wasClosed = oldTicket != null && isClosed(oldTicket);
        if (closed && (!wasClosed || ticket.getClosedDate() == null)) {
            if (ticket.getResolutionDate() == null) {
                ticket.setResolutionDate(now);
            }
            ticket.setClosedDate(now);
        } else if (!closed && ticket.getClosedDate() != null) {
            ticket.setClosedDate(null);
        }
    }

    private boolean isClosed(Ticket ticket) {
        // Only a status whose id equals Status.CLOSED counts as closed; a ticket without a status
        // is open.
        return ticket.getStatus() != null && Status.CLOSED.equals(ticket.getStatus().getId());
    }

    private void auditChanges(Ticket ticket, Ticket oldTicket, Date now) {
        for (AuditedProperty auditedProperty : AUDITED_PROPERTIES) {
            // Stored values are compared, not display texts, so references are compared by id.
            String before = auditedProperty.value.apply(oldTicket);
            String after = auditedProperty.value.apply(ticket);
            // trimToNull makes null, empty and blank values equal and ignores outer spaces. For
            // example, "Printer" changing to "Printer " writes no audit row.
            if (StringUtils.equals(StringUtils.trimToNull(before), StringUtils.trimToNull(after))) {
                continue;
            }
            TicketAudit audit = new TicketAudit();
            audit.setTicket(ticket);
            audit.setProperty(auditedProperty.property);
            // Example: a 5000-character note is stored as its first 4000 characters.
            audit.setBeforeValue(StringUtils.left(before, AUDIT_VALUE_LENGTH));
            audit.setAfterValue(StringUtils.left(after, AUDIT_VALUE_LENGTH));
            audit.setDateStamp(now);
            // Every row of this save records the new assignment's user and group ids, not the ones
            // held before the change.
            UserRoleGroup assignedTo = ticket.getAssignedTo();
            if (assignedTo != null) {
                if (assignedTo.getUserRole() != null && assignedTo.getUserRole().getUser() != null) {
                    audit.setAssignedUserId(assignedTo.getUserRole().getUser().getId());
                }
                if (assignedTo.getGroup() != null) {
                    audit.setAssignedUserGroupId(assignedTo.getGroup().getId());
                }
            }
            // Rows are added to the ticket's audit collection before the ticket itself is saved.
            ticket.getTicketAudit().add(audit);
        }
    }

    /**
     * Adds an entry to the status history when the ticket's status differs from the last one
     * recorded (or none is recorded yet).
     */
    private void recordStatusChange(Ticket ticket) {
        // The last element of the returned list is taken as the latest recorded status.
        List<TicketStatusHistory> histories = ticketStatusHistoryService.findByTicket(ticket);
        TicketStatusHistory last = histories.isEmpty() ? null : histories.get(histories.size() - 1);
        Integer lastStatusId = last == null || last.getStatus() == null ? null : last.getStatus().getId();
        Integer statusId = ticket.getStatus() == null ? null : ticket.getStatus().getId();
        // Example: last recorded status id 1 and ticket status 3 writes an entry, while status 3
        // again writes none. A ticket with no recorded history always gets a first entry, even
        // without a status. A ticket that later loses its status gets none.
        if (last == null || (statusId != null && !statusId.equals(lastStatusId))) {
            ticketStatusHistoryService.createTicketStatusHistory(ticket);
        }
    }

    /**
     * Saves the ticket as it is, without audit, history or SLA processing.
     */
    public void saveOnly(Ticket ticket) {
        ticketDao.saveServiceTicket(ticket);
    }

    /**
     * Each ticket goes through the full save with the same user. An exception stops the loop after
     * the tickets already processed.
     */
    public void saveTickets(Collection<Ticket> tickets, User user) {
        for (Ticket ticket : tickets) {
            saveTicket(ticket, user, false);
        }
    }

    /**
     * Same as saveTickets, but each ticket is stored through the e-mail-to-ticket DAO method.
     */
    public void saveTicketsForEmailToConfig(Collection<Ticket> tickets, User user) {
        for (Ticket ticket : tickets) {
            saveTicket(ticket, user, true);
        }
    }

    public void deleteTicket(Ticket ticket, User user) {
        // A null user is logged as "system" before the ticket is purged.
        log.info("ticket " + ticket.getId() + " deleted by " + (user == null ? "system" : user.getLoginId()));
        purgeTicket(ticket);
    }

    /**
     * Deletes the ticket with its history, audit, custom field values and attachments (from the
     * storage provider too).
     */
    public void purgeTicket(Ticket ticket) {
        // The attachments are gathered into a separate list first, because the ticket's and the
        // entries' collections are cleared before the deletions and could not be walked
        // afterwards.
        List<Attachment> attachments = new ArrayList<Attachment>(ticket.getAttachments());
        ticket.getAttachments().clear();
        for (TicketHistory ticketHistory : ticket.getTicketHistory()) {
            attachments.addAll(ticketHistory.getAttachments());
            ticketHistory.getAttachments().clear();
        }
        // Each attachment is deleted through attachmentService before the ticket is deleted.
        for (Attachment attachment : attachments) {
            attachmentService.delete(attachment);
        }
        ticketDao.deleteTicket(ticket);
    }

    public List<Ticket> getTicketsByOwner(User owner, Boolean includeClosed) {
        // A null or false includeClosed excludes closed tickets, because the DAO takes the
        // inverted flag (exclude closed).
        return ticketDao.getTicketsByOwner(owner, !Boolean.TRUE.equals(includeClosed));
    }

    public Integer getTicketsByOwnerCount(User user) {
        return ticketDao.getTicketsByOwnerCount(user);
    }

    public Integer getTicketsByUrgIdCount(Integer urgId) {
        return ticketDao.getTicketsByUrgIdCount(urgId);
    }

    public List<Ticket> getTicketsAssignedToByUserId(Integer userId) {
        return ticketDao.getTicketsAssignedToByUserId(userId);
    }

    public List<Ticket> getTicketsAssignedToByUserRoleGroup(UserRoleGroup userRoleGroup, Boolean includeClosed) {
        // Same inversion: only Boolean.TRUE includes closed tickets.
        return ticketDao.getTicketsAssignedToByUserRoleGroup(userRoleGroup, !Boolean.TRUE.equals(includeClosed));
    }

    /**
     * Returns every ticket the user may see: those of the groups he works in and those he
     * requested, submitted or is assigned.
     */
    public List<Ticket> getAvailableTicketsForUser(User user) {
        // An empty filter sets no condition, so the result depends only on how the filter service
        // treats the user.
        return ticketFilterService.getTickets(new TicketFilter(), user);
    }

    public List<Ticket> getAllGroupTicketsByGroupId(Integer groupId, Boolean includeClosed) {
        return ticketDao.getAllGroupTicketsByGroupId(groupId, !Boolean.TRUE.equals(includeClosed));
    }

    /**
     * @param brief "assigned" (tickets assigned to the user role group, or to the user without
     *              one), "group" (tickets of the user role group's group), "owner" (tickets the
     *              user is contact of); anything else gives the tickets the user may see
     */
    public List<Ticket> getFilteredTickets(User user, UserRoleGroup userRoleGroup, Locale locale, String brief,
                                           Boolean includeClosed) {
        TicketFilter ticketFilter = new TicketFilter();
        applyBrief(ticketFilter, brief, user, userRoleGroup);
        // Closed tickets are excluded by a not-equals condition on the closed status unless
        // includeClosed is TRUE; null counts as false.
        if (!Boolean.TRUE.equals(includeClosed)) {
            ticketFilter.setStatusIds(new Integer[]{Status.CLOSED});
            ticketFilter.setStatusIdsOps(new Integer[]{TicketFilterServiceImpl.OP_NOT_EQUALS});
        }
        return ticketFilterService.getTickets(ticketFilter, user);
    }

    private void applyBrief(TicketFilter ticketFilter, String brief, User user, UserRoleGroup userRoleGroup) {
        // Briefs are matched ignoring case. A null or unknown brief sets no condition.
        if ("assigned".equalsIgnoreCase(brief)) {
            // A user role group takes precedence over the user: when one is given, only tickets
            // assigned to it match.
            if (userRoleGroup != null) {
                ticketFilter.setAssignedToIds(new Integer[]{userRoleGroup.getId()});
                ticketFilter.setAssignedToIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
            } else if (user != null) {
                ticketFilter.setAssignedToUserIds(new Integer[]{user.getId()});
                ticketFilter.setAssignedToUserIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
            }
        } else if ("group".equalsIgnoreCase(brief)) {
            // Without a user role group's group, the group brief falls back to all groups of the
            // user. A user in no group adds no group condition.
            if (userRoleGroup != null && userRoleGroup.getGroup() != null) {
                ticketFilter.setGroupIds(new Integer[]{userRoleGroup.getGroup().getId()});
                ticketFilter.setGroupIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
            } else if (user != null && !user.getGroups().isEmpty()) {
                List<Integer> groupIds = new ArrayList<Integer>();
                for (Group group : user.getGroups()) {
                    groupIds.add(group.getId());
                }
                ticketFilter.setGroupIds(groupIds.toArray(new Integer[groupIds.size()]));
            }
        } else if ("owner".equalsIgnoreCase(brief) && user != null) {
            ticketFilter.setContactIds(new Integer[]{user.getId()});
            ticketFilter.setContactIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
        }
    }

    /**
     * Runs a search given as request values.
     *
     * @param ticketStatus "open", "closed", a status id, or blank/"all" for any status
     * @param briefType    as the brief of the other getFilteredTickets
     * @param filterby     "priority", "status", "location", "category" or "categoryOption": what typeid is the id of
     * @param typeid       the id of the filterby property
     * @param type_id      with filterby "category", the category option id
     * @param grpid        group id
     * @param usrid        id of the assigned user
     * @param creatid      id of the contact
     * @param von_dates    created on or after this date (yyyy-MM-dd or the locale's short date)
     * @param bis_dates    created on or before this date
     * @param showAll      true to search every ticket, not only the ones the user may see
     * @param sortOrder    sort column, optionally followed by "desc"
     */
    public List<Ticket> getFilteredTickets(String ticketStatus, User TechUser, UserRoleGroup UserRoleGroup,
                                           Locale locale, String briefType, String filterby, String typeid,
                                           String type_id, String grpid, String usrid, String creatid,
                                           String von_dates, String bis_dates, Boolean showAll, String sortOrder) {
        TicketFilter ticketFilter = new TicketFilter();
        applyBrief(ticketFilter, briefType, TechUser, UserRoleGroup);

        // "open" means any status except closed; "closed" sets the closed status id with no
        // operator; a digit string selects that status; anything else sets no status condition.
        if ("open".equalsIgnoreCase(ticketStatus)) {
            ticketFilter.setStatusIds(new Integer[]{Status.CLOSED});
            ticketFilter.setStatusIdsOps(new Integer[]{TicketFilterServiceImpl.OP_NOT_EQUALS});
        } else if ("closed".equalsIgnoreCase(ticketStatus)) {
            ticketFilter.setStatusIds(new Integer[]{Status.CLOSED});
        } else if (NumberUtils.isDigits(ticketStatus)) {
            ticketFilter.setStatusIds(new Integer[]{Integer.valueOf(ticketStatus)});
        }

        // isDigits accepts only unsigned digit strings, so blank, negative or malformed ids are
        // ignored. Digits beyond the int range make Integer.valueOf throw NumberFormatException.
        if (NumberUtils.isDigits(typeid)) {
            Integer[] ids = new Integer[]{Integer.valueOf(typeid)};
            if ("priority".equalsIgnoreCase(filterby)) {
                ticketFilter.setPriorityIds(ids);
            } else if ("status".equalsIgnoreCase(filterby)) {
                // A status given through filterby replaces the ticketStatus choice and clears its
                // not-equals operator. For example, "open" with status 3 finds status 3 only.
                ticketFilter.setStatusIds(ids);
                ticketFilter.setStatusIdsOps(null);
            } else if ("location".equalsIgnoreCase(filterby)) {
                ticketFilter.setLocationIds(ids);
            } else if ("category".equalsIgnoreCase(filterby)) {
                ticketFilter.setCategoryIds(ids);
                // type_id counts only together with a category, as its option.
                if (NumberUtils.isDigits(type_id)) {
                    ticketFilter.setCategoryOptionIds(new Integer[]{Integer.valueOf(type_id)});
                }
            } else if ("categoryOption".equalsIgnoreCase(filterby)) {
                ticketFilter.setCategoryOptionIds(ids);
            }
        }
        if (NumberUtils.isDigits(grpid)) {
            ticketFilter.setGroupIds(new Integer[]{Integer.valueOf(grpid)});
        }
        if (NumberUtils.isDigits(usrid)) {
            ticketFilter.setAssignedToUserIds(new Integer[]{Integer.valueOf(usrid)});
        }
        if (NumberUtils.isDigits(creatid)) {
            ticketFilter.setContactIds(new Integer[]{Integer.valueOf(creatid)});
        }

        // Blank or unparseable dates give null, which drops that bound from the search.
        Date from = parseDate(von_dates, locale);
        Date to = parseDate(bis_dates, locale);
        SimpleDateFormat filterDateFormat = new SimpleDateFormat(FILTER_DATE_FORMAT);
        // With both bounds, the two days go into the filter unchanged with the between operator.
        if (from != null && to != null) {
            ticketFilter.setCreatedDateOperator(DATE_BETWEEN);
            ticketFilter.setCreatedDate(filterDateFormat.format(from));
            ticketFilter.setCreatedDate2(filterDateFormat.format(to));
        } else if (from != null) {
            // A lone from date is moved back one day before the after operator is used, and a lone
            // to date is moved forward one day before the before operator. For example, a from
            // date of the 10th is written as the 9th.
            ticketFilter.setCreatedDateOperator(DATE_AFTER);
            ticketFilter.setCreatedDate(filterDateFormat.format(DateUtils.addDays(from, -1)));
        } else if (to != null) {
            ticketFilter.setCreatedDateOperator(DATE_BEFORE);
            ticketFilter.setCreatedDate(filterDateFormat.format(DateUtils.addDays(to, 1)));
        }

        // When showAll is TRUE, no user is passed to the filter service.
        User user = Boolean.TRUE.equals(showAll) ? null : TechUser;
        return ticketFilterService.getTickets(ticketFilter, user, sortOrder, 0, -1);
    }

    /**
     * The fixed yyyy-MM-dd pattern is tried first, then the locale's short date format (the JVM
     * default for a null locale). A text that matches neither is logged and ignored.
     */
    private Date parseDate(String text, Locale locale) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(FILTER_DATE_FORMAT).parse(text.trim());
        } catch (ParseException e) {
            try {
                return DateFormat.getDateInstance(DateFormat.SHORT, locale == null ? Locale.getDefault() : locale)
                        .parse(text.trim());
            } catch (ParseException e2) {
                log.warn("ignoring unparseable date " + text);
                return null;
            }
        }
    }

    public List<Ticket> getTicketsByCriteria(Group group, Set<Status> statuses, Set<TicketPriority> priorities,
                                             Category category, CategoryOption categoryOption) {
        return ticketDao.getTicketsByCriteria(group, statuses, priorities, category, categoryOption);
    }

    public List<Ticket> getTicketsByAdvancedSearch(AdvancedTicketsFilter advancedTicketsFilter) {
        return ticketDao.getTicketsByAdvancedSearch(advancedTicketsFilter);
    }

    public void flush() {
        ticketDao.flush();
    }

    public Ticket getTicketByOldTicketIdAndGroupId(Integer id, Integer groupId) {
        return ticketDao.getTicketByOldTicketIdAndGroupId(id, groupId);
    }

    public void clear() {
        ticketDao.clear();
    }

    public int getTicketCountByGroupId(Integer groupId) {
        return ticketDao.getTicketCountByGroupId(groupId);
    }

    public int getTicketCountByCatOptId(Integer catOptId) {
        return ticketDao.getTicketCountByCatOptId(catOptId);
    }

    public int getTicketCountByStatusId(Integer statusId) {
        return ticketDao.getTicketCountByStatusId(statusId);
    }

    public int getTicketCountByPriorityId(Integer priorityId) {
        return ticketDao.getTicketCountByPriorityId(priorityId);
    }

    /**
     * Saves an imported ticket as it is and starts its status history.
     */
    public void saveMigrationTicket(Ticket ticket) {
        // No dates, audit, attachments or SLA are handled here: the imported ticket is stored with
        // its own values, and only its children are linked back to it.
        for (TicketHistory ticketHistory : ticket.getTicketHistory()) {
            ticketHistory.setTicket(ticket);
        }
        for (CustomFieldValues customFieldValues : ticket.getCustomeFieldValues()) {
            customFieldValues.setTicket(ticket);
        }
        ticketDao.saveServiceTicket(ticket);
        // With no status recorded yet, this writes the ticket's first status history entry.
        recordStatusChange(ticket);
    }

    /**
     * Queues a notification to the current user, the ticket's contact and submitter (unless the
     * ticket says not to notify the user) and its new and previous assignees (unless it says not
     * to notify the technician). Nothing is queued while mail is not configured.
     *
     * @param htmlComments the changes as HTML, see createHTMLComments
     * @param textComments the changes as text, see createTextComments
     */
    public void sendEmailNotification(Ticket ticket, User assignee, String htmlComments, String textComments)
            throws MessagingException, UnsupportedEncodingException {
        // A missing mail setup only skips the notification and logs it; nothing is thrown.
        if (!mailService.isMailConfigured()) {
            log.debug("mail is not configured, no notification for ticket " + ticket.getId());
            return;
        }
        MailConfig mailConfig = mailService.getMailConfig();
        if (mailConfig == null || StringUtils.isBlank(mailConfig.getEmailFromAddress())) {
            log.warn("no sender address configured, no notification for ticket " + ticket.getId());
            return;
        }

        UniqueEmailList recipients = new UniqueEmailList();
        // The passed user is both a recipient and the name in the "updated by" line.
        addRecipient(recipients, assignee);
        if (!Boolean.FALSE.equals(ticket.getNotifyUser())) {
            addRecipient(recipients, ticket.getContact());
            addRecipient(recipients, ticket.getSubmittedBy());
        }
        // Both the current assignee and the previous one from the old ticket are added, so a
        // reassignment also reaches the user who lost the ticket.
        if (!Boolean.FALSE.equals(ticket.getNotifyTech())) {
            addRecipient(recipients, getAssignedUser(ticket.getAssignedTo()));
            if (ticket.getOldTicket() != null) {
                addRecipient(recipients, getAssignedUser(ticket.getOldTicket().getAssignedTo()));
            }
        }

        // Example: ticket 42 "Printer" updated by a user gives the subject "[Ticket #42] Printer"
        // and the first line "Ticket #42 has been updated by <display name>.".
        String subject = "[Ticket #" + ticket.getId() + "] " + StringUtils.defaultString(ticket.getSubject());
        String by = assignee == null ? "" : " by " + assignee.getDisplayName();
        String text = "Ticket #" + ticket.getId() + " has been updated" + by + ".\n\n"
                + StringUtils.defaultString(textComments);
        // Only the "by" part is escaped here. htmlComments is inserted as given, so it must
        // already be HTML, as createHTMLComments produces.
        String html = "<p>Ticket #" + ticket.getId() + " has been updated" + StringEscapeUtils.escapeHtml(by)
                + ".</p>" + StringUtils.defaultString(htmlComments);

        // One notification is saved per recipient, all with the same content.
        for (String recipient : recipients) {
            EmailNotification notification = new EmailNotification();
            notification.setFromAddress(mailConfig.getEmailFromAddress());
            notification.setFromPersonalName(mailConfig.getEmailDisplayName());
            notification.setToAddress(recipient);
            notification.setSubject(subject);
            notification.setTextContent(text);
            notification.setHtmlContent(html);
            emailNotificationService.save(notification);
        }
    }

    private void addRecipient(UniqueEmailList recipients, User user) {
        // The user is reloaded by id, so the active flag and address are checked on the stored
        // user. A user without an id is checked as passed.
        if (user != null && user.getId() != null) {
            user = userDao.getUserById(user.getId());
        }
        if (user != null && user.isActive() && StringUtils.isNotBlank(user.getEmail())) {
            recipients.add(user.getEmail().trim());
        }
    }

    /**
     * Returns null when there is no assignment or when the assignment has no user role.
     */
    private static User getAssignedUser(UserRoleGroup assignedTo) {
        if (assignedTo == null || assignedTo.getUserRole() == null) {
            return null;
        }
        return assignedTo.getUserRole().getUser();
    }

    /**
     * The name shown for an assignment: the user's display name, else the group's name, else null.
     */
    private static String getAssigneeName(UserRoleGroup assignedTo) {
        if (assignedTo == null) {
            return null;
        }
        User user = getAssignedUser(assignedTo);
        if (user != null) {
            return user.getDisplayName();
        }
        return assignedTo.getGroup() == null ? null : assignedTo.getGroup().getName();
    }

    private static String formatDate(Date date) {
        // SimpleDateFormat is not thread-safe, so a new instance is made per call; the lambdas
        // that use it are static and shared.
        return date == null ? null : new SimpleDateFormat(AUDIT_DATE_FORMAT).format(date);
    }

    /**
     * Describes the ticket as an HTML table: every field of a new ticket (no old ticket), or each
     * changed field with its previous and new text.
     */
    public String createHTMLComments(Ticket ticket, Ticket oldTicket) {
        StringBuilder html = new StringBuilder("<table>");
        // Without an old ticket, every non-blank text is listed, followed by the non-blank custom
        // field values under their field names.
        if (oldTicket == null) {
            appendHtmlRow(html, "Ticket #", String.valueOf(ticket.getId()));
            for (AuditedProperty auditedProperty : AUDITED_PROPERTIES) {
                String text = auditedProperty.text.apply(ticket);
                if (StringUtils.isNotBlank(text)) {
                    appendHtmlRow(html, auditedProperty.label, text);
                }
            }
            for (CustomFieldValues value : ticket.getCustomeFieldValues()) {
                if (value.getCustomField() != null && StringUtils.isNotBlank(value.getFieldValue())) {
                    appendHtmlRow(html, value.getCustomField().getName(), value.getFieldValue());
                }
            }
        } else {
            // With an old ticket, display texts are compared, not stored values, so these rows can
            // differ from the audit rows; custom fields are not compared. Example: a status change
            // from Open to Closed gives the row Status, Open, Closed.
            for (AuditedProperty auditedProperty : AUDITED_PROPERTIES) {
                String before = auditedProperty.text.apply(oldTicket);
                String after = auditedProperty.text.apply(ticket);
                if (!StringUtils.equals(StringUtils.trimToNull(before), StringUtils.trimToNull(after))) {
                    html.append("<tr><td>").append(StringEscapeUtils.escapeHtml(auditedProperty.label))
                            .append("</td><td>").append(toHtml(before))
                            .append("</td><td>").append(toHtml(after)).append("</td></tr>");
                }
            }
        }
        return html.append("</table>").toString();
    }

    private void appendHtmlRow(StringBuilder html, String label, String text) {
        html.append("<tr><td>").append(StringEscapeUtils.escapeHtml(label)).append("</td><td>")
                .append(toHtml(text)).append("</td></tr>");
    }

    /**
     * Escapes first, then turns line ends into br tags. A CRLF becomes one break.
     */
    private String toHtml(String text) {
        return StringEscapeUtils.escapeHtml(StringUtils.defaultString(text))
                .replace("\r\n", "\n").replace("\n", "<br/>");
    }

    /**
     * As createHTMLComments, as lines of text ("Label: previous -> new" for a change).
     */
    public String createTextComments(Ticket ticket, Ticket oldTicket) {
        StringBuilder text = new StringBuilder();
        if (oldTicket == null) {
            text.append("Ticket #: ").append(ticket.getId()).append('\n');
            for (AuditedProperty auditedProperty : AUDITED_PROPERTIES) {
                String value = auditedProperty.text.apply(ticket);
                if (StringUtils.isNotBlank(value)) {
                    text.append(auditedProperty.label).append(": ").append(value).append('\n');
                }
            }
            for (CustomFieldValues value : ticket.getCustomeFieldValues()) {
                if (value.getCustomField() != null && StringUtils.isNotBlank(value.getFieldValue())) {
                    text.append(value.getCustomField().getName()).append(": ").append(value.getFieldValue()).append('\n');
                }
            }
        } else {
            for (AuditedProperty auditedProperty : AUDITED_PROPERTIES) {
                String before = auditedProperty.text.apply(oldTicket);
                String after = auditedProperty.text.apply(ticket);
                if (!StringUtils.equals(StringUtils.trimToNull(before), StringUtils.trimToNull(after))) {
                    // Example: a status change gives "Status: Open -> Closed", and a cleared
                    // subject shows as "Subject: old -> " with nothing after the arrow.
                    text.append(auditedProperty.label).append(": ").append(StringUtils.defaultString(before))
                            .append(" -> ").append(StringUtils.defaultString(after)).append('\n');
                }
            }
        }
        return text.toString();
    }

    /**
     * Stores the ticket's custom field values; the ticket must already be saved.
     */
    public void saveTicketCustomFields(Ticket ticket) {
        // Each value is linked to the ticket and saved on its own through the DAO.
        for (CustomFieldValues customFieldValues : ticket.getCustomeFieldValues()) {
            customFieldValues.setTicket(ticket);
            customFieldValuesDao.saveCustomFieldValues(customFieldValues);
        }
    }

    public List<Ticket> getTicketsByEmailToTicketConfig(EmailToTicketConfig emailToTicketConfig) {
        return ticketDao.getTicketsByEmailToTicketConfig(emailToTicketConfig);
    }

    public Ticket getTicketByOldTicketId(Integer integer) {
        return ticketDao.getTicketByOldTicketId(integer);
    }

    public List<Ticket> getTicketsByZenAsset(ZenAsset zenAsset) {
        return ticketDao.getTicketsByZenAsset(zenAsset);
    }

    public List<Ticket> getTopLevelTicketsByTicketTemplateLaunch(TicketTemplateLaunch ticketTemplateLaunch) {
        return ticketDao.getTopLevelTicketsByTicketTemplateLaunch(ticketTemplateLaunch);
    }

    public List<Ticket> getTicketsByTicketTemplate(TicketTemplate ticketTemplate) {
        return ticketDao.getTicketsByTicketTemplate(ticketTemplate);
    }

    public TicketHistory getMostRecentTicketHistory(Ticket ticket) {
        // Returns the last element of the DAO's list, or null when the ticket has no entries.
        List<TicketHistory> histories = ticketHistoryDao.getTicketHistoriesByTicket(ticket);
        return histories.isEmpty() ? null : histories.get(histories.size() - 1);
    }

    public CustomFieldValues getCustomFieldValue(Ticket ticket, String name) {
        // Returns the first value whose field name matches, ignoring case. Values without a field
        // are skipped, and null is returned when none matches.
        for (CustomFieldValues value : ticket.getCustomeFieldValues()) {
            if (value.getCustomField() != null && StringUtils.equalsIgnoreCase(value.getCustomField().getName(), name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns the survey data of a ticket's survey link; SurveyData holds nothing to fill in.
     */
    public SurveyData getSurveyData(Ticket ticket, String link) {
        log.debug("survey data for ticket " + ticket.getId() + " from " + link);
        return new SurveyData();
    }

    public void initializeAuditList(Ticket ticket) {
        // Hibernate.initialize loads the lazily mapped audit collection, so it can be read after
        // the session is closed.
        Hibernate.initialize(ticket.getTicketAudit());
    }

    public int getCountByCategory(Category categoryToDelete) {
        return ticketDao.getCountByCategory(categoryToDelete);
    }

    public int getCountByCategoryOption(CategoryOption catOpt) {
        return ticketDao.getCountByCategoryOption(catOpt);
    }

    public void evict(Ticket ticket) {
        ticketDao.evict(ticket);
    }

    public void setTicketDao(TicketDao ticketDao) {
        this.ticketDao = ticketDao;
    }

    public void setTicketHistoryDao(TicketHistoryDao ticketHistoryDao) {
        this.ticketHistoryDao = ticketHistoryDao;
    }

    public void setCustomFieldValuesDao(CustomFieldValuesDao customFieldValuesDao) {
        this.customFieldValuesDao = customFieldValuesDao;
    }

    public void setTicketStatusHistoryService(TicketStatusHistoryService ticketStatusHistoryService) {
        this.ticketStatusHistoryService = ticketStatusHistoryService;
    }

    public void setTicketFilterService(TicketFilterService ticketFilterService) {
        this.ticketFilterService = ticketFilterService;
    }

    public void setSlaService(SLAService slaService) {
        this.slaService = slaService;
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }

    public void setAttachmentService(AttachmentService attachmentService) {
        this.attachmentService = attachmentService;
    }

    public void setEmailNotificationService(EmailNotificationService emailNotificationService) {
        this.emailNotificationService = emailNotificationService;
    }

    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    /**
     * One audited ticket property. property is the key written to the audit row, label is the name
     * used in the comments, value is what the audit compares and stores, and text is what the
     * comments show.
     */
    private static final class AuditedProperty {
        private final String property;
        private final String label;
        private final Function<Ticket, String> value;
        private final Function<Ticket, String> text;

        private AuditedProperty(String property, String label, Function<Ticket, String> value,
                                Function<Ticket, String> text) {
            this.property = property;
            this.label = label;
            this.value = value;
            this.text = text;
        }
    }
}

/*
 * Records the history entries of tickets (comments, replies and forwards) and turns them into
 * e-mail notifications. initializedTicketHistory makes a new entry, and createNewTicketHistory
 * adds a quoted note to it for replies and forwards. saveTicketHistory then completes the entry
 * and saves its attachments and the entry itself, then updates and saves the owning ticket and
 * checks its SLA. sendEmailNotification renders the same entry once as text and once as HTML and
 * saves one EmailNotification per recipient. All DAOs and services arrive through the setters and
 * are used without null checks, so they must be set before any of these methods runs.
 */
package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.dao.TicketDao;
import net.belsavia.ehelpdesk.dao.TicketHistoryDao;
import net.belsavia.ehelpdesk.dao.UserDao;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;
import net.belsavia.ehelpdesk.service.acl.SecurityLevelServiceImpl;
import net.belsavia.ehelpdesk.service.sla.SLAService;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.ScrollableResults;

public class TicketHistoryServiceImpl implements TicketHistoryService {

    private static final Log log = LogFactory.getLog(TicketHistoryServiceImpl.class);

    /** history actions: a comment, a reply to the ticket, a forward of the ticket */
    private static final int ACTION_COMMENT = 0;
    /**
     * Callers pass these values as the action of createNewTicketHistory and
     * initializedTicketHistory. Any other value is handled like ACTION_COMMENT: no subject prefix
     * and no quoted note.
     */
    private static final int ACTION_REPLY = 1;
    private static final int ACTION_FORWARD = 2;

    /**
     * Injected collaborators. None is checked for null, so each setter must have been called
     * before a method that uses it.
     */
    private TicketHistoryDao ticketHistoryDao;
    private TicketDao ticketDao;
    private SLAService slaService;
    private AttachmentService attachmentService;
    private EmailNotificationService emailNotificationService;
    private MailService mailService;
    private UserDao userDao;

    /**
     * Saves a history entry: it is completed with its author and date, its new attachments are
     * stored through the active storage provider, and its ticket is marked modified and its SLA
     * status updated (a technician's first entry is the ticket's response).
     */
    public void saveTicketHistory(TicketHistory ticketHistory, User user) {
        // One timestamp is both the entry's default creation date and the ticket's modified date,
        // so both carry the same instant.
        Date now = new Date();
        // Only an unsaved entry (no id) is activated. A stored entry keeps its active flag, so
        // saving it again does not reactivate it.
        if (ticketHistory.getId() == null) {
            ticketHistory.setActive(true);
        }
        // An author or date already set, for example by initializedTicketHistory, is kept. The
        // passed user only fills a missing author.
        if (ticketHistory.getUser() == null) {
            ticketHistory.setUser(user);
        }
        if (ticketHistory.getCreatedDate() == null) {
            ticketHistory.setCreatedDate(now);
        }
        // The attachments are saved before the entry that refers to them.
        attachmentService.save(ticketHistory.getAttachments());
        ticketHistoryDao.saveTicketHistoryEntry(ticketHistory);

        Ticket ticket = ticketHistory.getTicket();
        // An entry without a ticket is saved on its own. No ticket date, response date or SLA
        // status is touched.
        if (ticket == null) {
            return;
        }
        // The entry joins the ticket's own history list, once because of the contains check, so
        // the authorship check below and the ticket save both see it.
        if (!ticket.getTicketHistory().contains(ticketHistory)) {
            ticket.getTicketHistory().add(ticketHistory);
        }
        ticket.setModifiedDate(now);
        // The response date is set only once: when it is still empty, the ticket has a group, and
        // every history entry, this one included, has an author and a date. The list cannot be
        // empty here, because the entry was just added.
        if (ticket.getResponseDate() == null && ticket.getGroup() != null && allEntriesAuthored(ticket)) {
            ticket.setResponseDate(slaService.getResponseTimeDate(ticket));
        }
        // The ticket is saved before the SLA check. The false argument tells checkSLA that this is
        // not a new ticket.
        ticketDao.saveServiceTicket(ticket);
        slaService.checkSLA(ticket, false);
    }

    /**
     * Returns true for an empty history. saveTicketHistory calls it only after adding an entry, so
     * that case does not arise there.
     */
    private boolean allEntriesAuthored(Ticket ticket) {
        for (TicketHistory entry : ticket.getTicketHistory()) {
            if (entry.getUser() == null || entry.getCreatedDate() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues a notification of the entry to the ticket's contact and submitter (unless the ticket
     * says not to notify the user, or the entry is for technicians only) and to its assignee
     * (unless the ticket says not to notify the technician); the author is not notified. Nothing
     * is queued while mail is not configured.
     */
    public void sendEmailNotification(TicketHistory ticketHistory) throws MessagingException, UnsupportedEncodingException {
        // A ticket-less entry has no contact, submitter or assignee to notify.
        Ticket ticket = ticketHistory.getTicket();
        if (ticket == null) {
            return;
        }
        // A missing mail setup only skips the notification and logs it; nothing is thrown. A
        // missing configuration object or a blank sender address is handled the same way.
        if (!mailService.isMailConfigured()) {
            log.debug("mail is not configured, no notification for ticket history " + ticketHistory.getId());
            return;
        }
        MailConfig mailConfig = mailService.getMailConfig();
        if (mailConfig == null || StringUtils.isBlank(mailConfig.getEmailFromAddress())) {
            log.warn("no sender address configured, no notification for ticket history " + ticketHistory.getId());
            return;
        }

        // The author is reloaded by id, so the author line and the address removed below come from
        // the stored user rather than the passed object.
        if (ticketHistory.getUser() != null && ticketHistory.getUser().getId() != null) {
            ticketHistory.setUser(userDao.getUserById(ticketHistory.getUser().getId()));
        }
        // An entry whose security level has the technicians-only name is not sent to the contact
        // or the submitter.
        boolean techniciansOnly = ticketHistory.getSecurityLevel() != null
                && SecurityLevelServiceImpl.techsOnlySecurityLevelName.equals(ticketHistory.getSecurityLevel().getName());

        UniqueEmailList recipients = new UniqueEmailList();
        // Only Boolean.FALSE suppresses a group of recipients; a null notify flag counts as
        // notify.
        if (!techniciansOnly && !Boolean.FALSE.equals(ticket.getNotifyUser())) {
            addRecipient(recipients, ticket.getContact());
            addRecipient(recipients, ticket.getSubmittedBy());
        }
        // The assignee is reached only through its user role's user. An assignment without a user
        // role adds nobody.
        if (!Boolean.FALSE.equals(ticket.getNotifyTech()) && ticket.getAssignedTo() != null
                && ticket.getAssignedTo().getUserRole() != null) {
            addRecipient(recipients, ticket.getAssignedTo().getUserRole().getUser());
        }
        // The author's own address is trimmed, lower-cased and then removed, so the author is not
        // mailed about an entry they wrote.
        if (ticketHistory.getUser() != null && StringUtils.isNotBlank(ticketHistory.getUser().getEmail())) {
            recipients.remove(ticketHistory.getUser().getEmail().trim().toLowerCase());
        }

        // Example: ticket 42 with subject Printer and an entry with an empty subject gives
        // "[Ticket #42] Printer". defaultIfEmpty keeps a subject made of spaces; only a null or
        // empty subject falls back to the ticket's.
        String subject = "[Ticket #" + ticket.getId() + "] "
                + StringUtils.defaultIfEmpty(ticketHistory.getSubject(), StringUtils.defaultString(ticket.getSubject()));
        // Both bodies are built once and shared by every notification of this call.
        String text = createTicketHistoryTextComments(ticketHistory);
        String html = createTicketHistoryHTMLComments(ticketHistory);

        // One notification is saved per recipient. With no recipients left, nothing is saved.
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

    /**
     * Skips null or inactive users and users without a non-blank address. The address is trimmed
     * before it is added.
     */
    private void addRecipient(UniqueEmailList recipients, User user) {
        if (user != null && user.isActive() && StringUtils.isNotBlank(user.getEmail())) {
            recipients.add(user.getEmail().trim());
        }
    }

    /**
     * The body is the subject in bold, then the author line, the note and an attachment list.
     * Every value is HTML-escaped before markup is put around it, so text from the entry is shown
     * literally rather than read as tags.
     */
    public String createTicketHistoryHTMLComments(TicketHistory ticketHistory) {
        StringBuilder html = new StringBuilder();
        html.append("<p><b>").append(StringEscapeUtils.escapeHtml(StringUtils.defaultString(ticketHistory.getSubject())))
                .append("</b></p>");
        html.append("<p>").append(StringEscapeUtils.escapeHtml(getAuthorLine(ticketHistory))).append("</p>");
        // Line ends become br tags after escaping. A CRLF is first reduced to a single line feed,
        // so it gives one break, not two.
        html.append("<div>").append(StringEscapeUtils.escapeHtml(StringUtils.defaultString(ticketHistory.getNote()))
                .replace("\r\n", "\n").replace("\n", "<br/>")).append("</div>");
        // The list is written only when there are attachments, so an entry without any gets no
        // empty list element.
        if (!ticketHistory.getAttachments().isEmpty()) {
            html.append("<ul>");
            for (Attachment attachment : ticketHistory.getAttachments()) {
                html.append("<li>").append(StringEscapeUtils.escapeHtml(StringUtils.defaultString(attachment.getFileName())))
                        .append("</li>");
            }
            html.append("</ul>");
        }
        return html.toString();
    }

    /**
     * Plain-text counterpart of the HTML body: a subject line, the author line, a blank line, the
     * note, then one "Attachment: name" line per attachment. Null values become empty text.
     */
    public String createTicketHistoryTextComments(TicketHistory ticketHistory) {
        StringBuilder text = new StringBuilder();
        text.append(StringUtils.defaultString(ticketHistory.getSubject())).append('\n');
        text.append(getAuthorLine(ticketHistory)).append("\n\n");
        text.append(StringUtils.defaultString(ticketHistory.getNote())).append('\n');
        for (Attachment attachment : ticketHistory.getAttachments()) {
            text.append("Attachment: ").append(StringUtils.defaultString(attachment.getFileName())).append('\n');
        }
        return text.toString();
    }

    /**
     * An entry without an author is shown as "System", and a missing date falls back to the
     * current time. The date uses the JVM default locale with a medium date and a short time,
     * after the author and a comma.
     */
    private String getAuthorLine(TicketHistory ticketHistory) {
        String author = ticketHistory.getUser() == null ? "System" : ticketHistory.getUser().getDisplayName();
        Date date = ticketHistory.getCreatedDate() == null ? new Date() : ticketHistory.getCreatedDate();
        return author + ", " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    public TicketHistory getTicketHistoryById(Integer id) {
        return ticketHistoryDao.getTicketHistoryById(id);
    }

    public List getTicketHistoriesByTicket(Ticket ticket) {
        return ticketHistoryDao.getTicketHistoriesByTicket(ticket);
    }

    /**
     * @param includeUserTimesEntered false to get only the entries the application recorded
     *                                itself, without the ones users entered
     */
    public List<TicketHistory> getTicketHistoriesByTicket(Ticket ticket, boolean includeUserTimesEntered) {
        // The flag is inverted because the DAO takes whether to exclude the user-entered entries:
        // true here becomes false there.
        return ticketHistoryDao.getTicketHistoriesByTicket(ticket, !includeUserTimesEntered);
    }

    public List<TicketHistory> getEventTicketHistoriesByUser(User user) {
        return ticketHistoryDao.getEventTicketHistoriesByUser(user);
    }

    /**
     * Returns a new unsaved entry for the action; a reply or forward starts with the ticket's
     * note quoted under a line dated in the given locale.
     */
    public TicketHistory createNewTicketHistory(User creator, Ticket ticket, int action, Locale locale) {
        // Example: a reply on a ticket whose note is "a\r\nb" gets the note "\n\n<date>,
        // <contact>:\n> a\n> b\n". The quote starts below two empty lines. A comment, or a ticket
        // with a blank note, gets no note at all.
        TicketHistory ticketHistory = initializedTicketHistory(creator, ticket, action);
        if ((action == ACTION_REPLY || action == ACTION_FORWARD) && StringUtils.isNotBlank(ticket.getNote())) {
            // The header shows the ticket's creation date, or now if it has none. A null locale
            // uses the JVM default.
            Date created = ticket.getCreatedDate() == null ? new Date() : ticket.getCreatedDate();
            String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                    locale == null ? Locale.getDefault() : locale).format(created);
            String author = ticket.getContact() == null ? "" : ticket.getContact().getDisplayName();
            StringBuilder note = new StringBuilder("\n\n").append(date);
            // A ticket without a contact, or whose contact has a blank display name, gets a header
            // with only the date before the colon.
            if (StringUtils.isNotBlank(author)) {
                note.append(", ").append(author);
            }
            note.append(":\n");
            // splitPreserveAllTokens keeps empty lines, so a blank line of the note is quoted as
            // "> " and the quote keeps the note's line layout.
            for (String line : StringUtils.splitPreserveAllTokens(ticket.getNote().replace("\r\n", "\n"), '\n')) {
                note.append("> ").append(line).append('\n');
            }
            ticketHistory.setNote(note.toString());
        }
        return ticketHistory;
    }

    /**
     * Returns a new unsaved entry of the user on the ticket, dated now, whose subject is the
     * ticket's (prefixed "Re: " for a reply and "Fw: " for a forward).
     */
    public TicketHistory initializedTicketHistory(User user, Ticket ticket, int historyAction) {
        TicketHistory ticketHistory = new TicketHistory();
        ticketHistory.setTicket(ticket);
        ticketHistory.setUser(user);
        ticketHistory.setCreatedDate(new Date());
        ticketHistory.setActive(true);
        // Example: ticket subject "Printer" with ACTION_REPLY gives "Re: Printer". A null subject
        // gives just "Re: ", and a comment keeps the subject unchanged.
        String subject = StringUtils.defaultString(ticket.getSubject());
        if (historyAction == ACTION_REPLY) {
            subject = "Re: " + subject;
        } else if (historyAction == ACTION_FORWARD) {
            subject = "Fw: " + subject;
        }
        ticketHistory.setSubject(subject);
        return ticketHistory;
    }

    public void saveComments(User user, String description, Ticket ticket) {
        // The entry already carries the user, today's date and the ticket, so saveTicketHistory
        // only adds the activation, the attachment save and the ticket update.
        TicketHistory ticketHistory = initializedTicketHistory(user, ticket, ACTION_COMMENT);
        ticketHistory.setNote(description);
        saveTicketHistory(ticketHistory, user);
    }

    /**
     * Returns a Hibernate cursor over the group's entries; the caller must close it when done.
     */
    public ScrollableResults getAllTicketHistoryByGroupId(Integer groupId) {
        return ticketHistoryDao.getAllTicketHistoryByGroupId(groupId);
    }

    public void flush() {
        ticketHistoryDao.flush();
    }

    public void clear() {
        ticketHistoryDao.clear();
    }

    public int getHistoryCount(Integer groupId) {
        return ticketHistoryDao.getHistoryCount(groupId);
    }

    public void setTicketHistoryDao(TicketHistoryDao ticketHistoryDao) {
        this.ticketHistoryDao = ticketHistoryDao;
    }

    public void setTicketDao(TicketDao ticketDao) {
        this.ticketDao = ticketDao;
    }

    public void setSlaService(SLAService slaService) {
        this.slaService = slaService;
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
}

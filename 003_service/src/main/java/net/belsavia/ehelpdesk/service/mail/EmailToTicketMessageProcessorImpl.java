/*
 * Handles one incoming message from start to end. processE2TMessage checks the sender, finds the
 * sender's account or creates one, and then lets getRepliedTicket choose between a history entry
 * and a new ticket. Replies are not sent directly: queueReply saves them as notification records,
 * and only when mail is set up and the sender is not automated. Attachment files are read fully
 * into memory, and the note is the text body or text drawn from the HTML body. Any exception from
 * lookups, saves or file reads propagates to the caller.
 */
package net.belsavia.ehelpdesk.service.mail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.mail.EmailAttachment;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;
import net.belsavia.ehelpdesk.service.EmailNotificationService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.StatusService;
import net.belsavia.ehelpdesk.service.TicketHistoryService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Turns one incoming message into help desk data. A message whose subject carries the tag
 * "[Ticket #n]" of an existing ticket, sent by someone involved in that ticket, becomes a history
 * entry of it; any other message becomes a new ticket of the configuration's group, location and
 * priority, in the group's ticket pool. Senders without an account are rejected or get one, as the
 * configuration says. Returning normally means the message is handled and may be removed.
 */
public class EmailToTicketMessageProcessorImpl implements EmailToTicketMessageProcessor {

    private static final Log log = LogFactory.getLog(EmailToTicketMessageProcessorImpl.class);

    /**
     * Found anywhere in the subject, in any case; for "Re: [ticket #42] Printer" group 1 is "42".
     * Only the first tag counts.
     */
    private static final Pattern TICKET_TAG = Pattern.compile("\\[Ticket #(\\d+)\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Matched against the whole trimmed address. Addresses starting with mailer-daemon,
     * postmaster, noreply, no-reply, donotreply or do-not-reply match when a word boundary such as
     * the at sign follows.
     */
    private static final Pattern AUTOMATED_SENDER =
            Pattern.compile("^(mailer-daemon|postmaster|no-?reply|do-?not-?reply)\\b.*", Pattern.CASE_INSENSITIVE);
    private static final String NO_SUBJECT = "(no subject)";
    /**
     * Length of the random password given to created accounts, drawn from letters and digits.
     */
    private static final int PASSWORD_LENGTH = 10;

    private UserService userService;
    private RoleService roleService;
    private TicketService ticketService;
    private TicketHistoryService ticketHistoryService;
    private StatusService statusService;
    private UserRoleGroupService userRoleGroupService;
    private EmailNotificationService emailNotificationService;
    private MailService mailService;

    /**
     * Throws when the message has no sender. Returns normally after ignoring the mailbox's own
     * mail, after rejecting an unknown or inactive sender, or after storing the message.
     */
    public void processE2TMessage(EmailMessage message, EmailToTicketConfig emailToTicketConfig) throws Exception {
        String sender = StringUtils.trimToNull(message.getFromAddress());
        if (sender == null) {
            throw new EmailToTicketRuntimeException("message " + message.getMessageId() + " has no sender address");
        }
        // Mail from the configured reply address is dropped, so the service's own replies that
        // come back to the mailbox never turn into tickets.
        if (sender.equalsIgnoreCase(StringUtils.trim(emailToTicketConfig.getReplyEmailAddress()))) {
            log.warn("message " + message.getMessageId() + " comes from the mailbox's own address " + sender + ", ignored");
            return;
        }

        User user = userService.getUserByEmail(sender);
        if (user == null) {
            // Only NONEHDUSER_CREATE creates an account; every other handling value rejects the
            // sender.
            if (emailToTicketConfig.getNonEhdUserHandlingMethod() == EmailToTicketConfig.NONEHDUSER_CREATE) {
                user = createUser(sender);
            } else {
                log.info("message " + message.getMessageId() + " from unknown sender " + sender + " rejected");
                sendRejection(message, emailToTicketConfig, "the address " + sender + " is not registered with the help desk");
                return;
            }
        } else if (!user.isActive()) {
            log.info("message " + message.getMessageId() + " from inactive user " + user.getLoginId() + " rejected");
            sendRejection(message, emailToTicketConfig, "the account of " + sender + " is not active");
            return;
        }

        // A reply to a known ticket becomes history. Anything else becomes a new ticket, including
        // a tag naming a missing ticket or a ticket the sender has no part in.
        Ticket ticket = getRepliedTicket(message, user);
        if (ticket != null) {
            addTicketHistory(message, ticket, user);
        } else {
            createTicket(message, emailToTicketConfig, user);
        }
    }

    /**
     * The ticket named by the subject's tag, when it exists and the sender is its contact, its
     * submitter or a member of staff.
     */
    private Ticket getRepliedTicket(EmailMessage message, User user) {
        Matcher matcher = TICKET_TAG.matcher(StringUtils.defaultString(message.getSubject()));
        if (!matcher.find()) {
            return null;
        }
        Ticket ticket;
        try {
            // The pattern allows digits only, so the only failure here is a number too large for
            // an int, such as eleven digits; that counts as no tag.
            ticket = ticketService.getTicketById(Integer.valueOf(matcher.group(1)));
        } catch (NumberFormatException e) {
            return null;
        }
        if (ticket == null) {
            log.debug("message " + message.getMessageId() + " names unknown ticket " + matcher.group(1));
            return null;
        }
        // Staff, meaning anyone userService does not count as an end user, may add to any ticket;
        // end users only to tickets where they are contact or submitter.
        if (isSameUser(user, ticket.getContact()) || isSameUser(user, ticket.getSubmittedBy()) || !userService.isEndUser(user)) {
            return ticket;
        }
        log.info("user " + user.getLoginId() + " is not involved in ticket " + ticket.getId() + ", creating a new ticket");
        return null;
    }

    private void addTicketHistory(EmailMessage message, Ticket ticket, User user) throws Exception {
        TicketHistory ticketHistory = new TicketHistory();
        ticketHistory.setTicket(ticket);
        ticketHistory.setUser(user);
        // defaultIfEmpty keeps a subject made only of spaces, because here it is not trimmed
        // first.
        ticketHistory.setSubject(StringUtils.defaultIfEmpty(message.getSubject(), NO_SUBJECT));
        ticketHistory.setNote(getBody(message));
        ticketHistory.setCreatedDate(new Date());
        ticketHistory.setActive(true);
        ticketHistory.getAttachments().addAll(createAttachments(message));

        ticketHistoryService.saveTicketHistory(ticketHistory, user);
        log.info("message " + message.getMessageId() + " from " + user.getLoginId() + " added to ticket " + ticket.getId());
        // The notification is sent only after the save returns, so a failing save leaves no
        // notification.
        ticketHistoryService.sendEmailNotification(ticketHistory);
    }

    private void createTicket(EmailMessage message, EmailToTicketConfig emailToTicketConfig, User user) throws Exception {
        Ticket ticket = new Ticket();
        // Trimmed first, so a subject of only spaces also becomes "(no subject)".
        ticket.setSubject(StringUtils.defaultIfEmpty(StringUtils.trim(message.getSubject()), NO_SUBJECT));
        ticket.setNote(getBody(message));
        ticket.setContact(user);
        ticket.setSubmittedBy(user);
        ticket.setGroup(emailToTicketConfig.getGroup());
        ticket.setLocation(emailToTicketConfig.getLocation());
        ticket.setPriority(emailToTicketConfig.getTicketPriority());
        ticket.setNotifyUser(Boolean.TRUE);
        ticket.setNotifyTech(Boolean.TRUE);

        // A pool is looked up only when the configuration names a group. Group with a pool:
        // assigned to the pool, with the pool status. No group or no pool: unassigned, with the
        // initial status. The initial status is also used when the pool status comes back null.
        Group group = emailToTicketConfig.getGroup();
        UserRoleGroup ticketPool = group == null ? null : userRoleGroupService.getTicketPoolByGroupId(group.getId());
        ticket.setAssignedTo(ticketPool);
        Status status = ticketPool == null ? null : statusService.getTicketPoolStatus();
        ticket.setStatus(status == null ? statusService.getInitialStatus() : status);

        ticket.getAttachments().addAll(createAttachments(message));

        ticketService.saveTicketsForEmailToConfig(Collections.singletonList(ticket), user);
        // Relies on the save having given the ticket its id, since both this log line and the
        // reply use ticket.getId().
        log.info("message " + message.getMessageId() + " from " + user.getLoginId() + " created ticket " + ticket.getId());

        if (emailToTicketConfig.isSendDefaultEmail()) {
            String text = "Your request has been received as ticket #" + ticket.getId() + ".\n\n"
                    + "Replies to this message are added to the ticket.";
            // The subject carries the tag TICKET_TAG matches, for example "[Ticket #57] Printer
            // jam", so the sender's reply is routed back as history of this ticket.
            queueReply(emailToTicketConfig, message, "[Ticket #" + ticket.getId() + "] " + ticket.getSubject(), text);
        }
    }

    /**
     * Creates an end user account named after the sender's address, with a random password.
     */
    private User createUser(String address) {
        // Both the login id and the email are the sender's address. The random password is only
        // hashed with BCrypt here and is not kept or sent anywhere.
        User user = new User();
        user.setLoginId(address);
        user.setEmail(address);
        user.setActive(true);
        user.setCreator("email to ticket");
        user.setBcryptPassword(new BCryptPasswordEncoder().encode(
                RandomStringUtils.random(PASSWORD_LENGTH, 0, 0, true, true, null, new SecureRandom())));

        // The single end user role is added to the user's roles before saveUser is called.
        UserRole userRole = new UserRole();
        userRole.setUser(user);
        userRole.setRole(roleService.getRoleById(Role.ROLE_USER_ID));
        userRole.setActive(true);
        user.getUserRoles().add(userRole);

        userService.saveUser(user);
        log.info("created user " + address + " for an incoming message");
        return user;
    }

    private void sendRejection(EmailMessage message, EmailToTicketConfig emailToTicketConfig, String reason) {
        // Nothing is sent unless the configuration asks for default emails. The reason is quoted
        // in the text, giving for example: Your message "Help" could not be accepted: the account
        // of ... is not active.
        if (!emailToTicketConfig.isSendDefaultEmail()) {
            return;
        }
        String text = "Your message \"" + StringUtils.defaultString(message.getSubject())
                + "\" could not be accepted: " + reason + ".";
        queueReply(emailToTicketConfig, message, "Re: " + StringUtils.defaultString(message.getSubject()), text);
    }

    /**
     * Queues a reply to the sender from the configuration's address, so that answers come back to
     * the same mailbox. Automated senders get none, which keeps mail loops from starting.
     */
    private void queueReply(EmailToTicketConfig emailToTicketConfig, EmailMessage message, String subject, String text) {
        // Checked first, so no notification is queued while outgoing mail is not set up.
        if (!mailService.isMailConfigured()) {
            log.debug("mail is not configured, no reply to " + message.getFromAddress());
            return;
        }
        if (AUTOMATED_SENDER.matcher(message.getFromAddress().trim()).matches()) {
            log.debug("no reply to automated sender " + message.getFromAddress());
            return;
        }
        EmailNotification notification = new EmailNotification();
        // Sent from the configured reply address when one is set, otherwise from the general
        // sender address of the mail configuration.
        notification.setFromAddress(StringUtils.defaultIfEmpty(StringUtils.trim(emailToTicketConfig.getReplyEmailAddress()),
                mailService.getMailConfig().getEmailFromAddress()));
        notification.setFromPersonalName(mailService.getMailConfig().getEmailDisplayName());
        notification.setToAddress(message.getFromAddress().trim());
        notification.setSubject(subject);
        notification.setTextContent(text);
        // The HTML part is the same text, escaped, with each line break turned into <br/>.
        notification.setHtmlContent("<p>" + StringEscapeUtils.escapeHtml(text).replace("\n", "<br/>") + "</p>");
        emailNotificationService.save(notification);
    }

    /**
     * Missing or non-regular files are skipped. An unreadable file throws IOException and aborts
     * the whole message. All attachments of one message share one timestamp.
     */
    private Set<Attachment> createAttachments(EmailMessage message) throws IOException {
        Set<Attachment> attachments = new HashSet<Attachment>();
        Date now = new Date();
        for (EmailAttachment emailAttachment : message.getAttachments()) {
            File file = emailAttachment.getFile();
            if (file == null || !file.isFile()) {
                log.debug("attachment " + emailAttachment.getFilename() + " of message " + message.getMessageId()
                        + " has no content, skipped");
                continue;
            }
            Attachment attachment = new Attachment();
            attachment.setFileName(emailAttachment.getFilename());
            attachment.setContentType(emailAttachment.getContentType());
            attachment.setFileData(Files.readAllBytes(file.toPath()));
            attachment.setLastModifiedDate(now);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * The text body, or the text of the HTML body when the message has no text part.
     */
    private static String getBody(EmailMessage message) {
        // A non-blank text part wins over the HTML part.
        if (StringUtils.isNotBlank(message.getTextContent())) {
            return message.getTextContent().trim();
        }
        if (StringUtils.isBlank(message.getHtmlContent())) {
            return "";
        }
        final StringBuilder text = new StringBuilder();
        // Text nodes add their text and each <br> adds a newline. Each closed block element adds a
        // newline unless one is already last, so "<p>a</p><p>b<br>c</p>" gives "a\nb\nc" after the
        // final trim.
        NodeTraversor.traverse(new NodeVisitor() {
            public void head(Node node, int depth) {
                if (node instanceof TextNode) {
                    text.append(((TextNode) node).text());
                } else if (node instanceof Element && "br".equals(((Element) node).normalName())) {
                    text.append('\n');
                }
            }

            public void tail(Node node, int depth) {
                if (node instanceof Element && ((Element) node).isBlock()
                        && text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append('\n');
                }
            }
        }, Jsoup.parse(message.getHtmlContent()).body());
        return text.toString().trim();
    }

    /**
     * Compares by id and is false when the other user or its id is null, so a user whose id is
     * null never matches.
     */
    private static boolean isSameUser(User user, User other) {
        return other != null && other.getId() != null && other.getId().equals(user.getId());
    }

    /**
     * Setters for injection. None of these services is checked for null, so each must be set
     * before processE2TMessage is called.
     */
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setTicketHistoryService(TicketHistoryService ticketHistoryService) {
        this.ticketHistoryService = ticketHistoryService;
    }

    public void setStatusService(StatusService statusService) {
        this.statusService = statusService;
    }

    public void setUserRoleGroupService(UserRoleGroupService userRoleGroupService) {
        this.userRoleGroupService = userRoleGroupService;
    }

    public void setEmailNotificationService(EmailNotificationService emailNotificationService) {
        this.emailNotificationService = emailNotificationService;
    }

    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }
}

/*
 * Builds and sends outgoing ticket mail and reads and writes the mail settings in the properties
 * store. init turns the stored MailConfig into settings on the shared JavaMailSenderImpl, or
 * clears them for the mail-API types. Every send except sendMail(MailMessage) goes through
 * deliver, which fills in a missing sender and then chooses the mail API or SMTP. The notification
 * methods build matching plain-text and HTML bodies with the append helpers and wrap them through
 * createNotification or createMessage. deliver rereads the configuration on each call, while
 * changes to the SMTP server only reach mailSender when init runs again.
 */
package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.belsavia.ehelpdesk.common.utils.EmailMessageAttachmentHolder;
import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.GLPasswordCipher;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailMessage;
import net.belsavia.ehelpdesk.domain.AccessTokenConfigEnum;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.MailConfigFile;
import net.belsavia.ehelpdesk.domain.MailConnectionTypeEnum;
import net.belsavia.ehelpdesk.domain.Survey;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.service.mail.MailAPIService;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.MailException;
import org.springframework.mail.MailPreparationException;
import org.springframework.mail.MailSendException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * Outgoing mail. The configuration lives in the properties store; SMTP goes through the shared
 * JavaMailSender, which init points at the configured server, while Microsoft and Gmail
 * configurations send through the mail API.
 */
public class MailServiceImpl implements MailService {

    private static final Log log = LogFactory.getLog(MailServiceImpl.class);

    /**
     * The names under which each setting is kept in the properties store; getMailConfig reads and
     * saveMailConfig writes these same keys.
     */
    private static final String OUT_CONNECTION_TYPE = "mailOutConnectionType";
    private static final String HOST = "mailHost";
    private static final String PORT = "mailPort";
    private static final String USER_NAME = "mailUserName";
    private static final String PASSWORD = "mailPassword";
    private static final String EMAIL_FROM_ADDRESS = "emailFromAddress";
    private static final String EMAIL_DISPLAY_NAME = "emailDisplayName";
    private static final String ACCESS_TOKEN_CONFIG = "mailAccessTokenConfig";
    private static final String AUTHORIZE = "mailAuthorize";
    private static final String TENANT_ID = "mailTenantId";
    private static final String CLIENT_ID = "mailClientId";
    private static final String CLIENT_SECRET = "mailClientSecret";
    private static final String REDIRECT_URL = "mailRedirectUrl";
    private static final String SERVICE_ACCOUNT_ID = "mailServiceAccountId";
    private static final String PRIVATE_KEY_ID = "mailPrivateKeyId";
    private static final String MS_CERTIFICATE_ID = "mailMsCertificateId";

    /**
     * Used as the mail sender's default encoding and for every MimeMessageHelper, so subjects,
     * bodies and names are sent as UTF-8.
     */
    private static final String ENCODING = "UTF-8";
    /**
     * The one port that switches init to the smtps protocol; every other port uses smtp.
     */
    private static final int SMTPS_PORT = 465;
    /**
     * JavaMail takes its properties as strings; 60000 ms is a 60-second limit on both connecting
     * and reading.
     */
    private static final String TIMEOUT_MILLIS = "60000";

    /**
     * Shared by every SMTP send and by newMessage. init rewrites its host, port and credentials,
     * so whatever init last wrote applies to all later sends.
     */
    private JavaMailSenderImpl mailSender;
    private PropertiesService propertiesService;
    private MailConfigFileService mailConfigFileService;
    private MailAPIService mailAPIService;

    /**
     * Only stored and returned by its accessors; init returns its result but does not write it
     * here.
     */
    private boolean mailConfigured;

    /**
     * Applies the stored configuration. Mail counts as configured when a Microsoft or Gmail
     * configuration names its sender and application, or when an SMTP host is set; the mail
     * sender is then pointed at that host (port 465 speaks SMTPS, any other port SMTP with
     * STARTTLS when the server offers it). No server configured is a valid state: false.
     */
    public boolean init() {
        // The configuration is read fresh from the store, so init picks up whatever was last
        // saved.
        MailConfig mailConfig = getMailConfig();
        MailConnectionTypeEnum connectionType = mailConfig.getOutConnectionType();

        if (MailConnectionTypeEnum.MICROSOFT.equals(connectionType)) {
            // Host and credentials are cleared so that sendMail(MailMessage) and newMessage, which
            // always use mailSender, no longer reach an SMTP server set up earlier.
            clearMailSender();
            // Microsoft counts as configured with a sender address, tenant id and client id. The
            // client secret and certificate are not checked here.
            boolean configured = StringUtils.isNotBlank(mailConfig.getEmailFromAddress())
                    && StringUtils.isNotBlank(mailConfig.getTenantId())
                    && StringUtils.isNotBlank(mailConfig.getClientId());
            log.info("outgoing mail through Microsoft " + (configured ? "configured" : "incomplete"));
            return configured;
        }
        if (MailConnectionTypeEnum.GMAIL.equals(connectionType)) {
            clearMailSender();
            // Gmail counts as configured with a sender address, service account id and private key
            // id.
            boolean configured = StringUtils.isNotBlank(mailConfig.getEmailFromAddress())
                    && StringUtils.isNotBlank(mailConfig.getServiceAccountId())
                    && StringUtils.isNotBlank(mailConfig.getPrivateKeyId());
            log.info("outgoing mail through Gmail " + (configured ? "configured" : "incomplete"));
            return configured;
        }

        if (StringUtils.isBlank(mailConfig.getHost())) {
            clearMailSender();
            log.info("no outgoing mail server configured");
            return false;
        }

        // A missing port becomes JavaMailSenderImpl.DEFAULT_PORT (-1), which lets JavaMail use the
        // protocol's own default. For example, no port gives -1, which is not 465, so the protocol
        // is smtp and the connection goes to port 25.
        int port = mailConfig.getPort() == null ? JavaMailSenderImpl.DEFAULT_PORT : mailConfig.getPort();
        String protocol = port == SMTPS_PORT ? "smtps" : "smtp";
        // Authentication is switched on only when a user name is set; a stored password without a
        // user name is ignored.
        boolean authenticate = StringUtils.isNotBlank(mailConfig.getUserName());

        Properties javaMailProperties = new Properties();
        // Property names carry the protocol. Port 465 gives mail.smtps.auth and
        // mail.smtps.timeout; port 587 gives mail.smtp.auth and mail.smtp.timeout.
        javaMailProperties.setProperty("mail." + protocol + ".auth", String.valueOf(authenticate));
        javaMailProperties.setProperty("mail." + protocol + ".connectiontimeout", TIMEOUT_MILLIS);
        javaMailProperties.setProperty("mail." + protocol + ".timeout", TIMEOUT_MILLIS);
        if ("smtp".equals(protocol)) {
            // starttls.enable upgrades the connection only when the server offers STARTTLS;
            // starttls.required is not set, so a server without it is still used unencrypted.
            javaMailProperties.setProperty("mail.smtp.starttls.enable", "true");
        }

        mailSender.setProtocol(protocol);
        mailSender.setHost(mailConfig.getHost().trim());
        mailSender.setPort(port);
        // Host and user name are trimmed, but the password is passed as stored.
        mailSender.setUsername(authenticate ? mailConfig.getUserName().trim() : null);
        mailSender.setPassword(authenticate ? mailConfig.getPassword() : null);
        mailSender.setDefaultEncoding(ENCODING);
        mailSender.setJavaMailProperties(javaMailProperties);

        // The log leaves out the port when it is the default -1.
        log.info("outgoing mail through " + protocol + "://" + mailSender.getHost()
                + (port == JavaMailSenderImpl.DEFAULT_PORT ? "" : ":" + port));
        return true;
    }

    private void clearMailSender() {
        mailSender.setHost(null);
        mailSender.setUsername(null);
        mailSender.setPassword(null);
    }

    public void sendMail(MailMessage mm) {
        try {
            // Always sends through mailSender, never through the mail API, using the session the
            // MailMessage was built on. Checked build failures are wrapped in
            // MailPreparationException, a runtime Spring MailException.
            mailSender.send(mm.getMimeMessage());
        } catch (MessagingException e) {
            throw new MailPreparationException("could not build mail message", e);
        } catch (UnsupportedEncodingException e) {
            throw new MailPreparationException("could not build mail message", e);
        }
    }

    public void sendMail(EmailMessageHolder emailMessageHolder) throws Exception {
        // Public entry for holder-based messages; routing and sender defaults are handled in
        // deliver.
        deliver(emailMessageHolder);
    }

    /**
     * Sends through the mail API for a Microsoft or Gmail configuration, otherwise over SMTP.
     * Every to, cc and bcc entry may hold several addresses separated by comma or semicolon; the
     * configured sender is used when the holder names none.
     */
    private void deliver(EmailMessageHolder emailMessageHolder) throws MessagingException, UnsupportedEncodingException {
        MailConfig mailConfig = getMailConfig();
        // The configured sender fills in only when the holder has no address. The display name is
        // filled in only together with it, so a holder with its own address and no display name is
        // sent without one.
        if (StringUtils.isBlank(emailMessageHolder.getFromAddress())) {
            emailMessageHolder.setFromAddress(mailConfig.getEmailFromAddress());
            if (StringUtils.isBlank(emailMessageHolder.getFromDisplayName())) {
                emailMessageHolder.setFromDisplayName(mailConfig.getEmailDisplayName());
            }
        }

        // On the API path a MessagingException passes through unchanged and any other exception is
        // wrapped in one that names the connection type. Callers therefore see only
        // MessagingException from this path.
        if (isMailApi(mailConfig)) {
            try {
                mailAPIService.sendMail(mailConfig, emailMessageHolder);
            } catch (MessagingException e) {
                throw e;
            } catch (Exception e) {
                throw new MessagingException("error sending mail through " + mailConfig.getOutConnectionType(), e);
            }
            return;
        }

        // For the API types init clears the host, and an unconfigured SMTP setup has none, so the
        // send stops here with a runtime MailSendException.
        if (StringUtils.isBlank(mailSender.getHost())) {
            throw new MailSendException("no outgoing mail server is configured");
        }

        // HTML is sent only when the holder is not marked plain text and actually has an HTML
        // body.
        boolean html = !emailMessageHolder.isPlainText() && StringUtils.isNotBlank(emailMessageHolder.getHtmlBody());
        MimeMessage message = mailSender.createMimeMessage();
        // Multipart mode is required both for the text-plus-HTML alternative and for attachments;
        // MimeMessageHelper rejects either one in a single-part message.
        MimeMessageHelper helper = new MimeMessageHelper(message,
                html || !emailMessageHolder.getAttachments().isEmpty(), ENCODING);
        // With validation on, a malformed address fails with an AddressException, a
        // MessagingException, when it is added, before anything is sent.
        helper.setValidateAddresses(true);

        if (StringUtils.isNotBlank(emailMessageHolder.getFromDisplayName())) {
            helper.setFrom(emailMessageHolder.getFromAddress(), emailMessageHolder.getFromDisplayName());
        } else {
            helper.setFrom(emailMessageHolder.getFromAddress());
        }
        // Each entry is split into single addresses first, so a holder entry such as the
        // notifyAddress from createNotification can name several recipients.
        for (String address : splitAddresses(emailMessageHolder.getToAddress())) {
            helper.addTo(address);
        }
        for (String address : splitAddresses(emailMessageHolder.getCcAddress())) {
            helper.addCc(address);
        }
        for (String address : splitAddresses(emailMessageHolder.getBccAddress())) {
            helper.addBcc(address);
        }
        helper.setSubject(StringUtils.defaultString(emailMessageHolder.getSubject()));

        // A plain-text part is always present, empty when the holder has none, and serves as the
        // fallback beside the HTML.
        String text = StringUtils.defaultString(emailMessageHolder.getText());
        if (html) {
            helper.setText(text, emailMessageHolder.getHtmlBody());
        } else {
            helper.setText(text);
        }
        for (EmailMessageAttachmentHolder attachment : emailMessageHolder.getAttachments()) {
            // The content type of each attachment is guessed from its name, because a
            // ByteArrayResource carries only bytes.
            helper.addAttachment(attachment.getName(), new ByteArrayResource(attachment.getContentBytes()));
        }

        try {
            mailSender.send(message);
        } catch (MailException e) {
            log.error("error sending mail \"" + emailMessageHolder.getSubject() + "\"", e);
            throw e;
        }
    }

    private boolean isMailApi(MailConfig mailConfig) {
        return MailConnectionTypeEnum.MICROSOFT.equals(mailConfig.getOutConnectionType())
                || MailConnectionTypeEnum.GMAIL.equals(mailConfig.getOutConnectionType());
    }

    /**
     * Null entries are skipped. Each entry is split by EmailMessageHolder.emailSplitRegex, blank
     * pieces are dropped and the rest are trimmed. The result can be empty, in which case no
     * recipient of that kind is added.
     */
    private List<String> splitAddresses(List<String> entries) {
        List<String> addresses = new ArrayList<String>();
        for (String entry : entries) {
            if (entry == null) {
                continue;
            }
            for (String address : entry.trim().split(EmailMessageHolder.emailSplitRegex)) {
                if (StringUtils.isNotBlank(address)) {
                    addresses.add(address.trim());
                }
            }
        }
        return addresses;
    }

    public MailMessage newMessage() {
        // The message is bound to the sender's current session, which reflects the last init.
        return new MailMessage(mailSender.getSession());
    }

    /**
     * The stored configuration; the file names of the uploaded private key and certificate are
     * looked up from their stored files.
     */
    public MailConfig getMailConfig() {
        MailConfig mailConfig = new MailConfig();

        String connectionType = propertiesService.getPropertiesValueByName(OUT_CONNECTION_TYPE);
        if (StringUtils.isNotBlank(connectionType)) {
            // enum valueOf throws IllegalArgumentException for an unknown name, so a bad stored
            // value fails every read of the configuration.
            mailConfig.setOutConnectionType(MailConnectionTypeEnum.valueOf(connectionType.trim()));
        }
        mailConfig.setHost(propertiesService.getPropertiesValueByName(HOST));
        String port = propertiesService.getPropertiesValueByName(PORT);
        // An unparsable port is logged and left null, which init then treats as the default port.
        if (StringUtils.isNotBlank(port)) {
            try {
                mailConfig.setPort(Integer.valueOf(port.trim()));
            } catch (NumberFormatException e) {
                log.warn("ignoring invalid mail port " + port);
            }
        }
        mailConfig.setUserName(propertiesService.getPropertiesValueByName(USER_NAME));
        // Password and client secret are stored encrypted and decrypted here on every read.
        mailConfig.setPassword(GLPasswordCipher.decryptPassword(propertiesService.getPropertiesValueByName(PASSWORD)));
        mailConfig.setEmailFromAddress(propertiesService.getPropertiesValueByName(EMAIL_FROM_ADDRESS));
        mailConfig.setEmailDisplayName(propertiesService.getPropertiesValueByName(EMAIL_DISPLAY_NAME));

        String accessTokenConfig = propertiesService.getPropertiesValueByName(ACCESS_TOKEN_CONFIG);
        if (StringUtils.isNotBlank(accessTokenConfig)) {
            mailConfig.setAccessTokenConfig(AccessTokenConfigEnum.valueOf(accessTokenConfig.trim()));
        }
        // A missing authorize setting reads as false.
        mailConfig.setAuthorize(propertiesService.getBoolValueByName(AUTHORIZE, false));
        mailConfig.setTenantId(propertiesService.getPropertiesValueByName(TENANT_ID));
        mailConfig.setClientId(propertiesService.getPropertiesValueByName(CLIENT_ID));
        mailConfig.setClientSecret(GLPasswordCipher.decryptPassword(propertiesService.getPropertiesValueByName(CLIENT_SECRET)));
        mailConfig.setRedirectUrl(propertiesService.getPropertiesValueByName(REDIRECT_URL));
        mailConfig.setServiceAccountId(propertiesService.getPropertiesValueByName(SERVICE_ACCOUNT_ID));

        mailConfig.setPrivateKeyId(propertiesService.getPropertiesValueByName(PRIVATE_KEY_ID));
        // The location is the name of the stored file: null when the id is blank or no file
        // matches, and a non-numeric id throws NumberFormatException.
        mailConfig.setPrivateKeyLocation(getMailConfigFileName(mailConfig.getPrivateKeyId()));
        mailConfig.setMsCertificateId(propertiesService.getPropertiesValueByName(MS_CERTIFICATE_ID));
        mailConfig.setMsCertificateLocation(getMailConfigFileName(mailConfig.getMsCertificateId()));
        return mailConfig;
    }

    private String getMailConfigFileName(String fileId) {
        if (StringUtils.isBlank(fileId)) {
            return null;
        }
        MailConfigFile mailConfigFile = mailConfigFileService.getById(Integer.valueOf(fileId.trim()));
        return mailConfigFile == null ? null : mailConfigFile.getFileName();
    }

    /**
     * Stores the configuration as given; blank values remove their setting, so saving an empty
     * configuration resets mail. Password and client secret are stored encrypted.
     */
    public void saveMailConfig(MailConfig mailConfig) {
        // A null value deletes its setting through saveValue. An empty password or client secret
        // is therefore removed rather than kept, and a null port deletes the stored port.
        saveValue(OUT_CONNECTION_TYPE, mailConfig.getOutConnectionType() == null ? null : mailConfig.getOutConnectionType().name());
        saveValue(HOST, StringUtils.trimToNull(mailConfig.getHost()));
        saveValue(PORT, mailConfig.getPort() == null ? null : String.valueOf(mailConfig.getPort()));
        saveValue(USER_NAME, StringUtils.trimToNull(mailConfig.getUserName()));
        saveValue(PASSWORD, StringUtils.isEmpty(mailConfig.getPassword()) ? null : GLPasswordCipher.encryptPassword(mailConfig.getPassword()));
        saveValue(EMAIL_FROM_ADDRESS, StringUtils.trimToNull(mailConfig.getEmailFromAddress()));
        saveValue(EMAIL_DISPLAY_NAME, StringUtils.trimToNull(mailConfig.getEmailDisplayName()));
        saveValue(ACCESS_TOKEN_CONFIG, mailConfig.getAccessTokenConfig() == null ? null : mailConfig.getAccessTokenConfig().name());
        // Authorize is always written as "true" or "false" and never removed.
        saveValue(AUTHORIZE, String.valueOf(mailConfig.isAuthorize()));
        saveValue(TENANT_ID, StringUtils.trimToNull(mailConfig.getTenantId()));
        saveValue(CLIENT_ID, StringUtils.trimToNull(mailConfig.getClientId()));
        saveValue(CLIENT_SECRET, StringUtils.isEmpty(mailConfig.getClientSecret()) ? null : GLPasswordCipher.encryptPassword(mailConfig.getClientSecret()));
        saveValue(REDIRECT_URL, StringUtils.trimToNull(mailConfig.getRedirectUrl()));
        saveValue(SERVICE_ACCOUNT_ID, StringUtils.trimToNull(mailConfig.getServiceAccountId()));
        saveValue(PRIVATE_KEY_ID, StringUtils.trimToNull(mailConfig.getPrivateKeyId()));
        saveValue(MS_CERTIFICATE_ID, StringUtils.trimToNull(mailConfig.getMsCertificateId()));
    }

    private void saveValue(String name, String value) {
        // null is the single signal for deleting a setting; every value above is trimmed to null
        // or mapped to null before it gets here.
        if (value == null) {
            propertiesService.deletePropertyByName(name);
        } else {
            propertiesService.saveProperties(name, value);
        }
    }

    /**
     * Invites the ticket's contact and submitter to tell how their request was handled.
     */
    public void sendSurveyNotificationEmail(Survey survey, Ticket ticket) throws Exception {
        // Contact first, then submitter. Inactive users and users without an email are skipped,
        // and the same address is taken only once, ignoring case.
        List<String> recipients = getRequesterAddresses(ticket);
        if (recipients.isEmpty()) {
            log.debug("nobody to invite to the survey of ticket " + ticket.getId());
            return;
        }
        // For example, ticket 42 with subject "Printer" gives "Your ticket #42 "Printer" has been
        // closed." followed by the feedback request.
        String text = "Your ticket #" + ticket.getId() + " \"" + StringUtils.defaultString(ticket.getSubject())
                + "\" has been closed.\n\nWe would appreciate your feedback on how your request was handled.";
        // createMessage sets no sender, so deliver supplies the configured from address and
        // display name.
        deliver(createMessage(recipients, getTicketSubject(ticket, "Survey"), text, toHtml(text)));
    }

    /**
     * Sends the custom survey note (plain text, e.g. a link to an external survey) to the ticket's
     * contact and submitter.
     */
    public void sendCustomSurveyNotificationEmail(String message, Ticket ticket) throws Exception {
        List<String> recipients = getRequesterAddresses(ticket);
        if (recipients.isEmpty()) {
            log.debug("nobody to invite to the custom survey of ticket " + ticket.getId());
            return;
        }
        String text = StringUtils.defaultString(message);
        // The same text is sent as the plain part and, escaped with line breaks as <br/>, as the
        // HTML part.
        deliver(createMessage(recipients, getTicketSubject(ticket, "Survey"), text, toHtml(text)));
    }

    /**
     * Tells the technician the ticket is assigned to that its requester was asked for a survey.
     */
    public void sendSurveyManagementNotificationEmail(Survey survey, Ticket ticket) throws Exception {
        User assignee = getAssignedUser(ticket.getAssignedTo());
        // An assignee who is missing, inactive or without an email is skipped. This includes a
        // ticket assigned to a pool that has no user.
        if (assignee == null || !assignee.isActive() || StringUtils.isBlank(assignee.getEmail())) {
            log.debug("no technician to tell about the survey of ticket " + ticket.getId());
            return;
        }
        List<String> recipients = new ArrayList<String>();
        recipients.add(assignee.getEmail().trim());
        // Unlike the recipient list, the names cover the contact and the submitter whatever their
        // active state or email.
        String text = "A survey has been sent for ticket #" + ticket.getId() + " \""
                + StringUtils.defaultString(ticket.getSubject()) + "\" to " + getRequesterNames(ticket) + ".";
        deliver(createMessage(recipients, getTicketSubject(ticket, "Survey sent"), text, toHtml(text)));
    }

    /**
     * Mails the given history text (HTML) about the ticket from senderAddress to every address in
     * notifyAddress, headed by the logo image (a URL, when given) and the name of the user who made
     * the change, and followed by the ticket's details when isTicketDetails is true.
     */
    public void notifyParties(User requestor, String senderAddress, String notifyAddress, Ticket ticket, String history,
                              String logo, Boolean isTicketDetails) throws MessagingException, UnsupportedEncodingException {
        // The HTML and text bodies are built side by side so both alternatives carry the same
        // content.
        StringBuilder html = new StringBuilder();
        StringBuilder text = new StringBuilder();
        appendHeader(html, text, requestor, logo, "Ticket #" + ticket.getId() + " has been updated");
        appendHistory(html, text, history);
        // Boolean.TRUE.equals treats a null flag as false.
        if (Boolean.TRUE.equals(isTicketDetails)) {
            appendTicketDetails(html, text, ticket);
        }
        // For example, ticket 42 with subject "VPN down" is mailed as "[Ticket #42] VPN down".
        deliver(createNotification(senderAddress, notifyAddress, getTicketSubject(ticket, ticket.getSubject()),
                text.toString(), html.toString()));
    }

    /**
     * As notifyParties, for a history entry: the entry's subject, author, note and attachment names
     * come before the given history text.
     */
    public void notifyPartiesTicketHistory(User requestor, String senderAddress, String notifyAddress, TicketHistory ticketHistory,
                                           String history, String logo, Boolean isTicketDetails)
            throws MessagingException, UnsupportedEncodingException {
        Ticket ticket = ticketHistory.getTicket();
        StringBuilder html = new StringBuilder();
        StringBuilder text = new StringBuilder();
        appendHeader(html, text, requestor, logo, StringUtils.defaultString(ticketHistory.getSubject()));

        // The author line appears only when the history entry has a user with a non-blank display
        // name.
        String author = ticketHistory.getUser() == null ? null : ticketHistory.getUser().getDisplayName();
        if (StringUtils.isNotBlank(author)) {
            html.append("<p>").append(escape(author)).append(":</p>");
            text.append(author).append(":\n");
        }
        String note = StringUtils.defaultString(ticketHistory.getNote());
        // The note is escaped and its line breaks become <br/> in the HTML body; the text body
        // gets it unchanged.
        html.append("<div>").append(toHtml(note)).append("</div>");
        text.append(note).append("\n\n");
        if (!ticketHistory.getAttachments().isEmpty()) {
            html.append("<ul>");
            for (Attachment attachment : ticketHistory.getAttachments()) {
                html.append("<li>").append(escape(attachment.getFileName())).append("</li>");
                text.append("Attachment: ").append(StringUtils.defaultString(attachment.getFileName())).append('\n');
            }
            html.append("</ul>");
            text.append('\n');
        }
        appendHistory(html, text, history);
        // A history entry without a ticket gets no details block even when details are requested.
        if (Boolean.TRUE.equals(isTicketDetails) && ticket != null) {
            appendTicketDetails(html, text, ticket);
        }

        // With a ticket, a blank history subject falls back to the ticket's subject. For example,
        // ticket 42, blank entry subject and ticket subject "VPN down" give "[Ticket #42] VPN
        // down". Without a ticket, the entry's subject is used bare.
        String subject = ticket == null
                ? StringUtils.defaultString(ticketHistory.getSubject())
                : getTicketSubject(ticket, StringUtils.defaultIfEmpty(ticketHistory.getSubject(), ticket.getSubject()));
        deliver(createNotification(senderAddress, notifyAddress, subject, text.toString(), html.toString()));
    }

    private EmailMessageHolder createNotification(String senderAddress, String notifyAddress, String subject,
                                                  String text, String html) {
        EmailMessageHolder emailMessageHolder = new EmailMessageHolder();
        emailMessageHolder.setFromAddress(senderAddress);
        // The configured display name goes with the caller's sender address. If that address is
        // blank, deliver also fills in the configured address, but keeps this name when it is
        // non-blank.
        emailMessageHolder.setFromDisplayName(propertiesService.getPropertiesValueByName(EMAIL_DISPLAY_NAME));
        // notifyAddress is added as a single entry and may hold several addresses; deliver splits
        // them.
        emailMessageHolder.addToAddress(notifyAddress);
        emailMessageHolder.setSubject(subject);
        emailMessageHolder.setText(text);
        emailMessageHolder.setHtmlBody("<html><body>" + html + "</body></html>");
        return emailMessageHolder;
    }

    private EmailMessageHolder createMessage(List<String> recipients, String subject, String text, String html) {
        EmailMessageHolder emailMessageHolder = new EmailMessageHolder();
        for (String recipient : recipients) {
            emailMessageHolder.addToAddress(recipient);
        }
        emailMessageHolder.setSubject(subject);
        emailMessageHolder.setText(text);
        emailMessageHolder.setHtmlBody("<html><body>" + html + "</body></html>");
        return emailMessageHolder;
    }

    private void appendHeader(StringBuilder html, StringBuilder text, User requestor, String logo, String title) {
        if (StringUtils.isNotBlank(logo)) {
            // The logo URL is HTML-escaped because it is placed inside the src attribute.
            html.append("<p><img src=\"").append(escape(logo.trim())).append("\" alt=\"\"/></p>");
        }
        html.append("<p><b>").append(escape(title)).append("</b></p>");
        // The text body repeats the title and author line without markup and ends the header with
        // a blank line.
        text.append(title).append('\n');
        if (requestor != null) {
            html.append("<p>By ").append(escape(requestor.getDisplayName())).append("</p>");
            text.append("By ").append(StringUtils.defaultString(requestor.getDisplayName())).append('\n');
        }
        text.append('\n');
    }

    private void appendHistory(StringBuilder html, StringBuilder text, String history) {
        if (StringUtils.isBlank(history)) {
            return;
        }
        // history is HTML and goes into the HTML body as it is. The text body gets Jsoup's
        // extracted text, with tags removed and whitespace collapsed.
        html.append("<div>").append(history).append("</div>");
        text.append(Jsoup.parse(history).text()).append("\n\n");
    }

    private void appendTicketDetails(StringBuilder html, StringBuilder text, Ticket ticket) {
        html.append("<table>");
        appendDetail(html, text, "Ticket #", String.valueOf(ticket.getId()));
        appendDetail(html, text, "Subject", ticket.getSubject());
        appendDetail(html, text, "Status", ticket.getStatus() == null ? null : ticket.getStatus().getName());
        appendDetail(html, text, "Priority", ticket.getPriority() == null ? null : ticket.getPriority().getName());
        appendDetail(html, text, "Group", ticket.getGroup() == null ? null : ticket.getGroup().getName());
        appendDetail(html, text, "Location", ticket.getLocation() == null ? null : ticket.getLocation().getName());
        appendDetail(html, text, "Category", ticket.getCategory() == null ? null : ticket.getCategory().getName());
        appendDetail(html, text, "Category option", ticket.getCategoryOption() == null ? null : ticket.getCategoryOption().getName());
        appendDetail(html, text, "Contact", ticket.getContact() == null ? null : ticket.getContact().getDisplayName());
        appendDetail(html, text, "Assigned to", getAssigneeName(ticket.getAssignedTo()));
        appendDetail(html, text, "Note", ticket.getNote());
        html.append("</table>");
    }

    private void appendDetail(StringBuilder html, StringBuilder text, String label, String value) {
        // A blank value leaves out the whole row, so a ticket with no priority, for example, shows
        // no Priority line.
        if (StringUtils.isBlank(value)) {
            return;
        }
        // The label is escaped and the value is escaped with line breaks as <br/> in the HTML row;
        // the text line carries both unescaped.
        html.append("<tr><td>").append(escape(label)).append("</td><td>").append(toHtml(value)).append("</td></tr>");
        text.append(label).append(": ").append(value).append('\n');
    }

    private List<String> getRequesterAddresses(Ticket ticket) {
        List<String> addresses = new ArrayList<String>();
        addAddress(addresses, ticket.getContact());
        addAddress(addresses, ticket.getSubmittedBy());
        return addresses;
    }

    private String getRequesterNames(Ticket ticket) {
        List<String> names = new ArrayList<String>();
        for (User user : new User[]{ticket.getContact(), ticket.getSubmittedBy()}) {
            // Display names are deduplicated, so a contact who is also the submitter appears once.
            if (user != null && !names.contains(user.getDisplayName())) {
                names.add(user.getDisplayName());
            }
        }
        return StringUtils.join(names, ", ");
    }

    private void addAddress(List<String> addresses, User user) {
        if (user == null || !user.isActive() || StringUtils.isBlank(user.getEmail())) {
            return;
        }
        String address = user.getEmail().trim();
        for (String added : addresses) {
            if (added.equalsIgnoreCase(address)) {
                return;
            }
        }
        addresses.add(address);
    }

    private static User getAssignedUser(UserRoleGroup assignedTo) {
        // A UserRoleGroup without a user role has no user; null is returned.
        if (assignedTo == null || assignedTo.getUserRole() == null) {
            return null;
        }
        return assignedTo.getUserRole().getUser();
    }

    private static String getAssigneeName(UserRoleGroup assignedTo) {
        User user = getAssignedUser(assignedTo);
        if (user != null) {
            return user.getDisplayName();
        }
        // When no user is found, the group name is used instead. This covers a UserRoleGroup that
        // has only a group, such as the ticket pool GroupServiceImpl creates.
        return assignedTo == null || assignedTo.getGroup() == null ? null : assignedTo.getGroup().getName();
    }

    private static String getTicketSubject(Ticket ticket, String subject) {
        // For example, id 42 with a null subject gives "[Ticket #42] ".
        return "[Ticket #" + ticket.getId() + "] " + StringUtils.defaultString(subject);
    }

    private static String escape(String value) {
        // Null-safe: null becomes empty text before the HTML entities are escaped.
        return StringEscapeUtils.escapeHtml(StringUtils.defaultString(value));
    }

    private static String toHtml(String text) {
        // "\r\n" is replaced first so a Windows line break gives one <br/> with no stray carriage
        // return; for example, "a\r\nb" becomes "a<br/>b".
        return escape(text).replace("\r\n", "\n").replace("\n", "<br/>");
    }

    public void setMailConfigured(boolean mailConfigured) {
        // Set from outside; nothing in this class derives the flag from the stored configuration.
        this.mailConfigured = mailConfigured;
    }

    public boolean isMailConfigured() {
        return mailConfigured;
    }

    public void setMailSender(JavaMailSenderImpl mailSender) {
        // The same instance is reconfigured by init, so it should not be shared with senders that
        // need other settings.
        this.mailSender = mailSender;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    public void setMailConfigFileService(MailConfigFileService mailConfigFileService) {
        this.mailConfigFileService = mailConfigFileService;
    }

    public void setMailAPIService(MailAPIService mailAPIService) {
        this.mailAPIService = mailAPIService;
    }
}

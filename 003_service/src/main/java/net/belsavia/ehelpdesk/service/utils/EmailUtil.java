/*
 * createEmailWrapperForMessage copies headers onto a new EmailMessage and walks the MIME tree
 * through handlePart. handlePart recurses into multiparts, takes the first plain and HTML bodies
 * through getText, and sends every other leaf to storeAttachment. storeAttachment names each file
 * (with randomFilename when the part has no usable name), writes it into the directory from
 * getAttachmentTmpPath and rejects it when it exceeds the configured upload limit.
 * handleHtmlImages runs last and folds cid: images into data URIs, deleting the files it used. The
 * caller removes the files left on disk; the only shared state is the extension table, filled once
 * and then only read.
 */
package net.belsavia.ehelpdesk.service.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import net.belsavia.ehelpdesk.domain.mail.EmailAttachment;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.mail.EmailToTicketRuntimeException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Turns incoming mail into EmailMessage objects: message screening, body and attachment
 * extraction into a per-message temp directory, and inlining of cid: images in HTML bodies.
 */
public final class EmailUtil {

    private static final Log log = LogFactory.getLog(EmailUtil.class);

    /**
     * Counted in Java characters; longer subjects are cut and a warning is logged.
     */
    private static final int MAX_SUBJECT_LENGTH = 255;
    private static final String DEFAULT_EXTENSION = "bin";
    /**
     * Keys are lowercase base types, filled once in the static block; randomFilename lowercases
     * its lookup key to match.
     */
    private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();

    static {
        EXTENSIONS.put("image/jpeg", "jpg");
        EXTENSIONS.put("image/png", "png");
        EXTENSIONS.put("image/gif", "gif");
        EXTENSIONS.put("image/bmp", "bmp");
        EXTENSIONS.put("image/tiff", "tif");
        EXTENSIONS.put("image/svg+xml", "svg");
        EXTENSIONS.put("text/plain", "txt");
        EXTENSIONS.put("text/html", "html");
        EXTENSIONS.put("text/calendar", "ics");
        EXTENSIONS.put("text/csv", "csv");
        EXTENSIONS.put("message/rfc822", "eml");
        EXTENSIONS.put("application/pdf", "pdf");
        EXTENSIONS.put("application/zip", "zip");
        EXTENSIONS.put("application/msword", "doc");
        EXTENSIONS.put("application/vnd.ms-excel", "xls");
        EXTENSIONS.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        EXTENSIONS.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
    }

    /**
     * Not instantiable; every member is static.
     */
    private EmailUtil() {
    }

    /**
     * A unique file name whose extension follows the content type, for attachments that come
     * without a usable name; image/jpeg gives "attachment-<uuid>.jpg", an unknown type ".bin".
     */
    public static String randomFilename(String contentType) {
        // Parameters after ';' are dropped and case is folded, so "Image/PNG; name=a" looks up
        // "image/png" and gives png; a null type yields a null key, no entry, and bin.
        String baseType = StringUtils.lowerCase(StringUtils.trim(StringUtils.substringBefore(contentType, ";")));
        String extension = EXTENSIONS.get(baseType);
        if (extension == null) {
            extension = DEFAULT_EXTENSION;
        }
        return "attachment-" + UUID.randomUUID() + "." + extension;
    }

    /**
     * The directory holding the attachments of one message:
     * java.io.tmpdir/ehelpdesk/attachments/<message id>, created when missing. Characters of the
     * message id that are not safe in a file name are replaced by '_'.
     */
    public static String getAttachmentTmpPath(EmailMessage emailMessage) throws IOException {
        String messageDir = emailMessage.getMessageId();
        if (StringUtils.isBlank(messageDir)) {
            messageDir = UUID.randomUUID().toString();
        }
        // For example "<ab@cd>" becomes the directory "_ab_cd_", so no path separator can reach
        // the file system.
        messageDir = messageDir.replaceAll("[^A-Za-z0-9._-]", "_");
        // The prefix means the name can never be "." or "..", nor a hidden entry.
        if (messageDir.startsWith(".")) {
            messageDir = "_" + messageDir;
        }

        String tmpPath = System.getProperty("java.io.tmpdir")
                + File.separatorChar + "ehelpdesk"
                + File.separatorChar + "attachments"
                + File.separatorChar + messageDir;
        File tmpDir = new File(tmpPath);
        // An existing directory is reused as is; only a failed creation raises IOException.
        if (!tmpDir.exists() && !tmpDir.mkdirs()) {
            throw new IOException("could not create attachment dir: " + tmpDir);
        }
        return tmpPath;
    }

    /**
     * Replaces each cid: image source in the HTML content by a data URI built from the inline
     * attachment with that content id. An attachment used this way is taken off the message, so it
     * is not stored twice. Images whose attachment is unknown keep their source.
     */
    public static void handleHtmlImages(EmailMessage emailMessage) {
        String html = emailMessage.getHtmlContent();
        // Returns early without HTML, without any "cid:" text in it, or without attachments; the
        // content is then left exactly as it was.
        if (StringUtils.isBlank(html) || !StringUtils.containsIgnoreCase(html, "cid:")
                || emailMessage.getAttachments() == null || emailMessage.getAttachments().isEmpty()) {
            return;
        }

        // Parsed as a whole document; its serialized form replaces the content only when at least
        // one image was inlined.
        Document document = Jsoup.parse(html);
        boolean changed = false;
        List<EmailAttachment> inlined = new ArrayList<EmailAttachment>();
        for (Element img : document.select("img[src]")) {
            String src = img.attr("src").trim();
            if (!StringUtils.startsWithIgnoreCase(src, "cid:")) {
                continue;
            }
            // "cid:<img1@x>" loses its four-character prefix and its brackets, giving "img1@x",
            // the same form in which storeAttachment stored the content id.
            String contentId = stripAngleBrackets(src.substring(4));
            EmailAttachment attachment = findAttachmentByContentId(emailMessage, contentId);
            // An attachment whose file is missing or is not a regular file counts as unknown too.
            if (attachment == null || attachment.getFile() == null || !attachment.getFile().isFile()) {
                log.debug("no inline attachment for image " + src);
                continue;
            }
            try {
                byte[] data = Files.readAllBytes(attachment.getFile().toPath());
                img.attr("src", "data:" + attachment.getContentType() + ";base64," + Base64.encodeBase64String(data));
                img.attr("data-filename", attachment.getFilename());
                // Collected instead of removed at once, so an attachment referenced by several
                // images serves all of them and the list is not changed while it is still being
                // searched.
                inlined.add(attachment);
                changed = true;
            } catch (IOException e) {
                // A read failure keeps this image's cid source and leaves its attachment on the
                // message.
                log.error("error reading inline image " + attachment.getFile(), e);
            }
        }
        for (EmailAttachment attachment : inlined) {
            emailMessage.getAttachments().remove(attachment);
            // The file is deleted as well, since nothing refers to it once the attachment is off
            // the message.
            if (attachment.getFile().exists() && !attachment.getFile().delete()) {
                log.debug("could not delete inlined attachment file " + attachment.getFile());
            }
        }
        if (changed) {
            emailMessage.setHtmlContent(document.outerHtml());
        }
    }

    /**
     * A message can be processed only when it has a sender and is not marked deleted. Errors while
     * reading the message are logged and make it invalid.
     */
    public static boolean isValidMessage(Message message) {
        try {
            log.debug("message number: " + message.getMessageNumber());
            log.debug("message subject: " + message.getSubject());
            // Deleted or expunged messages are rejected before the sender is read.
            if (message.isExpunged() || message.isSet(Flags.Flag.DELETED)) {
                log.debug("message " + message.getMessageNumber() + " is deleted, will not process");
                return false;
            }
            Address[] from = message.getFrom();
            // createEmailWrapperForMessage reads the first sender without a check, so it relies on
            // this rejection having run first.
            if (from == null || from.length == 0) {
                log.error("message from field is empty, will not process");
                return false;
            }
            log.debug("message from: " + from[0]);
            return true;
        } catch (MessagingException e) {
            log.error("message validation error", e);
        }
        return false;
    }

    /**
     * Copies sender, cc addresses, sent date, subject (cut to 255 characters) and the given id onto
     * a new EmailMessage, then walks the MIME parts: the first text/plain and text/html bodies
     * become the text and HTML content, every other part is stored as an attachment, and cid:
     * images are inlined last.
     */
    public static EmailMessage createEmailWrapperForMessage(PropertiesService propertiesService, MimeMessage message,
                                                            String messageId) throws MessagingException, IOException {
        EmailMessage emailMessage = new EmailMessage();

        String fromAddress = getAddress(message.getFrom()[0]);
        emailMessage.setFrom(fromAddress);
        // Both fields get the bare address; for internet addresses the display name is dropped.
        emailMessage.setFromAddress(fromAddress);

        Address[] ccRecipients = message.getRecipients(Message.RecipientType.CC);
        if (ccRecipients != null) {
            for (Address ccRecipient : ccRecipients) {
                emailMessage.addCcAddress(getAddress(ccRecipient));
            }
        }

        // A missing sent date falls back to the received date and then to the current time, so the
        // date is never null.
        Date sentDate = message.getSentDate();
        if (sentDate == null) {
            sentDate = message.getReceivedDate();
        }
        emailMessage.setSentDate(sentDate != null ? sentDate : new Date());

        // substring and length are null-safe: a missing subject stays null and produces no
        // warning.
        String subject = StringUtils.substring(message.getSubject(), 0, MAX_SUBJECT_LENGTH);
        if (StringUtils.length(message.getSubject()) > MAX_SUBJECT_LENGTH) {
            log.warn("message " + messageId + " from " + fromAddress + ", with subject " + subject
                    + "... will have its subject line truncated to " + MAX_SUBJECT_LENGTH + " characters");
        }
        emailMessage.setSubject(subject);
        emailMessage.setMessageId(messageId);

        // Parts are handled before images so that the inline attachments with their content ids
        // exist when handleHtmlImages looks them up.
        handlePart(propertiesService, emailMessage, message);
        handleHtmlImages(emailMessage);
        return emailMessage;
    }

    private static void handlePart(PropertiesService propertiesService, EmailMessage emailMessage, Part part)
            throws MessagingException, IOException {
        // The walk is depth-first in part order, so in a multipart/alternative both the plain and
        // the HTML alternative are found, and "first" means first in this walk.
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                handlePart(propertiesService, emailMessage, multipart.getBodyPart(i));
            }
            return;
        }

        // A part counts as an attachment when its disposition says so or it has a file name; such
        // text parts, later text bodies and all non-text leaves, inline images included, end up in
        // storeAttachment.
        boolean attachment = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())
                || StringUtils.isNotBlank(part.getFileName());
        if (!attachment && part.isMimeType("text/plain") && emailMessage.getTextContent() == null) {
            emailMessage.setTextContent(getText(part));
        } else if (!attachment && part.isMimeType("text/html") && emailMessage.getHtmlContent() == null) {
            emailMessage.setHtmlContent(getText(part));
        } else {
            storeAttachment(propertiesService, emailMessage, part);
        }
    }

    private static String getText(Part part) throws MessagingException, IOException {
        Object content = part.getContent();
        // Text parts normally decode to a String using their declared charset; any other content
        // is read raw and decoded as UTF-8.
        if (content instanceof String) {
            return (String) content;
        }
        try (InputStream in = part.getInputStream()) {
            return new String(IOUtils.toByteArray(in), "UTF-8");
        }
    }

    private static void storeAttachment(PropertiesService propertiesService, EmailMessage emailMessage, Part part)
            throws MessagingException, IOException {
        String contentType = getBaseType(part.getContentType());
        // The non-standard image/jpg is normalized so randomFilename finds the jpg extension and
        // data URIs carry the standard type.
        if (StringUtils.equalsIgnoreCase(contentType, "image/jpg")) {
            contentType = "image/jpeg";
        }

        String filename = part.getFileName();
        if (StringUtils.isNotBlank(filename)) {
            // Encoded-word names are decoded, then any directory part is stripped, so a name like
            // "../../x.txt" is written as "x.txt" inside the message directory.
            filename = FilenameUtils.getName(MimeUtility.decodeText(filename));
        }
        // Blank, "." and ".." are not usable file names and get a random one.
        if (StringUtils.isBlank(filename) || ".".equals(filename) || "..".equals(filename)) {
            filename = randomFilename(contentType);
        }

        File file = new File(getAttachmentTmpPath(emailMessage) + File.separatorChar + filename);
        // A second part with the same name gets a UUID prefix on disk, while the attachment keeps
        // the name it came with.
        if (file.exists()) {
            file = new File(file.getParentFile(), UUID.randomUUID() + "-" + filename);
        }

        long starttime = System.currentTimeMillis();
        try (InputStream in = part.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        log.debug("took " + (System.currentTimeMillis() - starttime) + " ms to write attachment from message Part");

        // Converts megabytes to bytes in long arithmetic: a limit of 5 gives 5,242,880. The size
        // is checked after writing, and an oversized file is deleted and fails the whole message.
        long maxUploadBytes = getMaxUploadSize(propertiesService) * 1024L * 1024L;
        if (file.length() > maxUploadBytes) {
            if (!file.delete()) {
                log.debug("could not delete attachment file " + file);
            }
            throw new EmailToTicketRuntimeException("attachment size is too large");
        }

        EmailAttachment emailAttachment = new EmailAttachment();
        emailAttachment.setFilename(filename);
        emailAttachment.setFile(file);
        emailAttachment.setContentType(contentType);
        if (part instanceof MimePart && ((MimePart) part).getContentID() != null) {
            emailAttachment.setContentId(stripAngleBrackets(((MimePart) part).getContentID()));
        }
        emailMessage.addAttachment(emailAttachment);
    }

    /**
     * The limit in megabytes from the maxUploadSize property; a missing or blank value defaults to
     * 1 and is saved back.
     */
    private static int getMaxUploadSize(PropertiesService propertiesService) {
        String maxVal = propertiesService.getPropertiesValueByName("maxUploadSize");
        if (StringUtils.isBlank(maxVal)) {
            propertiesService.saveProperties("maxUploadSize", "1");
            return 1;
        }
        // A value that is not an integer throws NumberFormatException, which fails the message.
        return Integer.parseInt(maxVal.trim());
    }

    private static EmailAttachment findAttachmentByContentId(EmailMessage emailMessage, String contentId) {
        Iterator<EmailAttachment> attachments = emailMessage.getAttachments().iterator();
        while (attachments.hasNext()) {
            EmailAttachment attachment = attachments.next();
            // The first match wins, compared case-insensitively; attachments without a content id
            // never match.
            if (contentId.equalsIgnoreCase(attachment.getContentId())) {
                return attachment;
            }
        }
        return null;
    }

    private static String getBaseType(String contentType) {
        // A part without a content type is treated as generic binary.
        if (contentType == null) {
            return "application/octet-stream";
        }
        try {
            return new ContentType(contentType).getBaseType().toLowerCase();
        } catch (ParseException e) {
            // An unparsable header falls back to the text before ';', lowercased: "TEXT/Plain; x"
            // gives "text/plain".
            return StringUtils.lowerCase(StringUtils.trim(StringUtils.substringBefore(contentType, ";")));
        }
    }

    private static String getAddress(Address address) {
        if (address instanceof InternetAddress) {
            return ((InternetAddress) address).getAddress();
        }
        // Other address types fall back to their string form.
        return address.toString();
    }

    private static String stripAngleBrackets(String value) {
        String stripped = value.trim();
        // Brackets are removed only as a pair: "<a@b>" gives "a@b", while "<a@b" stays as it is
        // after trimming.
        if (stripped.startsWith("<") && stripped.endsWith(">")) {
            stripped = stripped.substring(1, stripped.length() - 1);
        }
        return stripped;
    }
}

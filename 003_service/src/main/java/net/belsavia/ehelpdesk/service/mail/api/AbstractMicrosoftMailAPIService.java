/*
 * Shared base for Microsoft Graph mail services. Subclasses fetch Graph messages and folders, and
 * this class turns them into the application's EmailMessage objects and builds outgoing Graph
 * messages. On the read path, isValidMessage screens a message and doEmailWrapper copies its
 * headers. handleMessage then copies the body, and storeAttachments writes each attachment to a
 * temp file and attaches it. On the send path, createMessage splits and checks every address. The
 * logger is the only state; everything else is passed in per call.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import com.microsoft.graph.models.Attachment;
import com.microsoft.graph.models.BodyType;
import com.microsoft.graph.models.EmailAddress;
import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.ItemBody;
import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.models.Recipient;
import com.microsoft.graph.requests.MailFolderCollectionPage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeUtility;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.mail.EmailAttachment;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.mail.EmailToTicketRuntimeException;
import net.belsavia.ehelpdesk.service.utils.EmailUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractMicrosoftMailAPIService extends AbstractMailAPIService {

    /** Setting naming the Microsoft login authority (with a trailing slash); unset = Microsoft's own. */
    public static final String MS_AUTHORITY = "msAuthority";

    /** Setting naming the Graph service root; unset = Microsoft Graph v1.0. */
    public static final String MS_GRAPH_SERVICE_ROOT = "msGraphServiceRoot";

    private Log log = LogFactory.getLog(AbstractMicrosoftMailAPIService.class);


    @Override
    public abstract List<EmailMessage> getMessages(EmailToTicketConfig ettc) throws Exception;

    @Override
    public abstract void deleteMessage(EmailToTicketConfig ettc, String messageId) throws Exception;

    @Override
    public abstract MailFolderHolder connectToFolder(EmailToTicketConfig ettc) throws Exception;

    /**
     * Declared only here, not in AbstractMailAPIService, so only Microsoft-backed services expose
     * it.
     */
    public abstract String adminConsent(String state, String clientId, String redirectUrl, String clientSecret, String tenantId);

    @Override
    public abstract void sendMail(MailConfig mc, EmailMessageHolder emailMessageHolder) throws Exception;

    /**
     * Copies header fields onto emailMessage and then hands the body to handleMessage; attachments
     * are not touched here. The sender's address fills both from and fromAddress. message.from and
     * sentDateTime must be non-null, while a null cc list is simply skipped.
     */
    public void doEmailWrapper(Message message, EmailMessage emailMessage){
        Recipient from = message.from;
        emailMessage.setFrom(from.emailAddress.address);
        emailMessage.setFromAddress(from.emailAddress.address);
        List<Recipient> ccRecipients = message.ccRecipients;
        if(ccRecipients!=null) {
            for (Recipient ccRecipient : ccRecipients) {
                emailMessage.addCcAddress(ccRecipient.emailAddress.address);
            }
        }

        // Goes through the instant to epoch milliseconds, so the Date keeps the same moment
        // whatever offset the server reported.
        long epochMilli = message.sentDateTime.toInstant().toEpochMilli();
        emailMessage.setSentDate(new Date(epochMilli));
        // substring caps at 255 characters and accepts null. A 300-character subject keeps its
        // first 255 and logs a warning. A null subject stays null with no warning, because length
        // returns 0.
        String subject = StringUtils.substring(message.subject, 0, 255);
        if (StringUtils.length(message.subject) > 255) {
            log.warn("message " + message.id + " from " + message.from.emailAddress.address + ", with subject " + subject + "... will have its subject line truncated to 255 characters");
        }
        emailMessage.setSubject(subject);
        emailMessage.setMessageId(message.id);
        handleMessage(message, emailMessage);
    }

    /**
     * Reads every page, following getNextPage until it returns null, before searching, so a folder
     * on a later page is still found. Display names are matched exactly and case-sensitively. If
     * several folders share the name, the last one wins.
     */
    public MailFolderHolder connectToFolder(MailFolderCollectionPage folderPage, EmailToTicketConfig ettc){
        List<MailFolder> folderList = new ArrayList<>();
        folderList.addAll(folderPage.getCurrentPage());
        while (folderPage.getNextPage() != null) {
            folderPage = folderPage.getNextPage()
                    .buildRequest()
                    .get();
            folderList.addAll(folderPage.getCurrentPage());
        }
        boolean folderExist = false;
        MailFolder existMailFolder = null;
        Integer messageCount = 0;
        for (MailFolder mailFolder : folderList) {
            System.out.println(mailFolder.displayName);
            if(ettc.getApiFolder().equals(mailFolder.displayName)) {
                folderExist = true;
                existMailFolder = mailFolder;
            }
        }
        // With no match the caller gets EmailToTicketRuntimeException naming the configured folder
        // instead of a holder.
        if(!folderExist) throw new EmailToTicketRuntimeException("invalid folder: " + ettc.getApiFolder());
        MailFolderHolder mfh = new MailFolderHolder(existMailFolder.displayName, existMailFolder.totalItemCount);
        return mfh;
    }

    /**
     * Each to, cc and bcc entry may hold several addresses joined by
     * EmailMessageHolder.emailSplitRegex, and each piece becomes its own Recipient. The three
     * address lists must be non-null. Because isValidEmail throws instead of returning false, one
     * malformed piece aborts the whole build.
     */
    public Message createMessage(EmailMessageHolder emailMessageHolder) {
        Message message = new Message();
        List<String> toAddresses = emailMessageHolder.getToAddress();
        List<Recipient> toList = new ArrayList<>();
        for(String recipient : toAddresses) {
            String[] emails = recipient.split(EmailMessageHolder.emailSplitRegex);
            for(String email: emails) {
                if(isValidEmail(email)) {
                    EmailAddress rcptAddress = new EmailAddress();
                    rcptAddress.address = email;
                    Recipient toRecipient = new Recipient();
                    toRecipient.emailAddress = rcptAddress;
                    toList.add(toRecipient);
                }
            }
        }
        message.toRecipients = toList;
        List<String> ccAddresses = emailMessageHolder.getCcAddress();
        List<Recipient> ccList = new ArrayList<>();
        for(String cc : ccAddresses) {
            String[] emails = cc.split(EmailMessageHolder.emailSplitRegex);
            for(String email: emails) {
                if(isValidEmail(email)) {
                    EmailAddress ccAddress = new EmailAddress();
                    ccAddress.address = email;
                    Recipient ccRecipient = new Recipient();
                    ccRecipient.emailAddress = ccAddress;
                    ccList.add(ccRecipient);
                }
            }
        }
        message.ccRecipients = ccList;
        List<String> bccAddresses = emailMessageHolder.getBccAddress();
        List<Recipient> bccList = new ArrayList<>();
        for(String bcc : bccAddresses) {
            String[] emails = bcc.split(EmailMessageHolder.emailSplitRegex);
            for(String email: emails) {
                if(isValidEmail(email)) {
                    EmailAddress bccAddress = new EmailAddress();
                    bccAddress.address = email;
                    Recipient bccRecipient = new Recipient();
                    bccRecipient.emailAddress = bccAddress;
                    bccList.add(bccRecipient);
                }
            }
        }
        message.bccRecipients = bccList;
        // A non-blank HTML body takes precedence and is sent as HTML. Otherwise the plain text is
        // sent as TEXT, even when it is null or empty.
        if(StringUtils.isNotBlank(emailMessageHolder.getHtmlBody())) {
            ItemBody itemBody = new ItemBody();
            itemBody.content = emailMessageHolder.getHtmlBody();
            itemBody.contentType = BodyType.HTML;
            message.body = itemBody;
        }else {
            ItemBody itemBody = new ItemBody();
            itemBody.content = emailMessageHolder.getText();
            itemBody.contentType = BodyType.TEXT;
            message.body = itemBody;
        }
        message.subject = emailMessageHolder.getSubject();
        return message;
    }

    private boolean isValidEmail(String address) {
        boolean isValid = false;
        if (address == null || address.isEmpty()) {
            throw new IllegalArgumentException("The address parameter can't be null or empty.");
        } else {
            String[] addressParts = address.split("@");
            if (addressParts.length == 2 && addressParts[0].length() != 0 && addressParts[1].indexOf('.') != -1) {
                isValid = true;
            } else {
                throw new IllegalArgumentException(String.format("The address parameter must be a valid email address %s", address));
            }
        }
        return isValid;
    }


    /**
     * Turns one Graph attachment into an EmailAttachment. It cleans the name, enforces the size
     * limit, writes the bytes under the message's temp attachment directory and adds the result to
     * emailMessage. IOExceptions are logged and rethrown as EmailToTicketRuntimeException.
     */
    public void storeAttachments(PropertiesService propertiesService, EmailMessage emailMessage, Attachment attachment) {
        try {
            String filename = attachment.name;
            String contentType = attachment.contentType;
            // image/jpg, matched case-insensitively, becomes image/jpeg; other types pass through
            // unchanged.
            if(StringUtils.equalsIgnoreCase(contentType, "image/jpg")) contentType = "image/jpeg";

            if (StringUtils.isNotBlank(filename)) {
                filename = FilenameUtils.getName(MimeUtility.decodeText(filename));
            }
            // A name that is blank after cleaning, or is only . or .., is replaced by a random
            // name based on the content type.
            if (StringUtils.isBlank(filename) || ".".equals(filename) || "..".equals(filename)) {
                filename = EmailUtil.randomFilename(contentType);
            }

            int attachmentSize = attachment.size;


            Integer maxUpload;
            String maxVal = propertiesService.getPropertiesValueByName("maxUploadSize");
            // The limit is in megabytes. A missing or blank property defaults to 1 and is saved
            // back, so later calls read the stored value. A non-numeric stored value throws
            // NumberFormatException.
            if (StringUtils.isBlank(maxVal)) {
                maxUpload = 1;
                propertiesService.saveProperties("maxUploadSize", String.valueOf(maxUpload));
            } else {
                maxUpload = Integer.valueOf(maxVal);
            }

            // Example: with maxUploadSize 5 the cap is 5 * 1024 * 1024 = 5242880 bytes. A
            // 5242881-byte attachment throws here, before any file is written.
            if (attachmentSize > (maxUpload * 1024L * 1024L)) {
                throw new EmailToTicketRuntimeException("attachment size is too large");
            }



            EmailAttachment ea = new EmailAttachment();
            ea.setFilename(filename);

            // create temp directory for attachment
            String attachmentTmpPath = EmailUtil.getAttachmentTmpPath(emailMessage);

            // write attachment out to a file
            File file = new File(attachmentTmpPath + File.separatorChar + filename);
            ea.setFile(file);
            ea.setContentType(contentType);

            saveAttachmentFile(attachment, file);

            if ("#microsoft.graph.fileAttachment".equals(attachment.oDataType)) {
                emailMessage.addAttachment(ea);
            }
        } catch (IOException e) {
            log.error("error storing attachment", e);
            throw new EmailToTicketRuntimeException(e);
        }
    }

    /**
     * Writes bytes only when the OData type is the Graph file-attachment type, casting to
     * FileAttachment to reach contentBytes. For any other type no file is written and only the
     * timing is logged.
     */
    private void saveAttachmentFile(Attachment attachment, File file) throws IOException {
        long starttime = System.currentTimeMillis();
        if(attachment.oDataType.equals("#microsoft.graph.fileAttachment")) {
            FileAttachment fileAttachment = (FileAttachment) attachment;
            Files.write(file.toPath(), fileAttachment.contentBytes);
        }

        long endtime = System.currentTimeMillis();
        log.debug("took " + (endtime - starttime) + " ms to write attachment from message Part");
    }

    /**
     * Returns true only when the sender is present. The debug lines read from.emailAddress before
     * the null check, so a missing sender raises an exception there. The catch logs that exception
     * and returns false, so nothing reaches the caller.
     */
    public boolean isValidMessage(Message message){
        try {
            log.debug("message number: " + message.id);
            log.debug("message from: " + message.from.emailAddress.address);
            log.debug("message subject: " + message.subject);
            log.debug("message oDataType: " + message.oDataType);
            log.debug("message hasAttachments: " + message.hasAttachments);
            if (message.from == null) {
                log.error("message from field is empty, will not process");
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            log.error("message validation error", e);
        }
        return false;
    }

    /**
     * Copies the body by the name of its content type. TEXT or PLAIN goes to text content. HTML
     * goes to HTML content and then through EmailUtil.handleHtmlImages. Any other name leaves both
     * unset. message.body and its contentType must be non-null.
     */
    public void handleMessage(Message message, EmailMessage emailMessage){
        boolean hasAttachments = message.hasAttachments;
        log.debug("hasAttachments = " + hasAttachments);
        if(!message.body.contentType.name().equals("MULTIPART")) {
            if(message.body.contentType.name().equals("TEXT") || message.body.contentType.name().equals("PLAIN")) {
                emailMessage.setTextContent(message.body.content);
            }else if(message.body.contentType.name().equals("HTML")) {
                emailMessage.setHtmlContent(message.body.content);
                EmailUtil.handleHtmlImages(emailMessage);
            }else if(message.body.contentType.name().equals("message/rfc822")){
            }
        }
    }
}

/*
 * Reads, deletes and sends mailbox messages through the Microsoft Graph client, acting for one
 * user whose access token is obtained with a user name and password. Every public operation first
 * calls getGraphServiceClient, which acquires a new token and wraps it in a new client, so no
 * client or token is kept between calls. Incoming mail flows from getMessages through
 * createEmailWrapperForMessage, which fills an EmailMessage and then loads and stores its
 * attachments. Outgoing mail is built as a draft, given its attachments, and only then sent. The
 * propertiesService must be injected before any of these calls, because both token acquisition and
 * client creation read settings from it.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.UserNamePasswordParameters;
import com.microsoft.graph.models.Attachment;
import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.MailFolder;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.options.HeaderOption;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.AttachmentCollectionPage;
import com.microsoft.graph.requests.AttachmentCollectionResponse;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.requests.MailFolderCollectionPage;
import com.microsoft.graph.requests.MessageCollectionPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.common.utils.EmailMessageAttachmentHolder;
import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.mail.EmailToTicketRuntimeException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MicrosoftAPIByClientSecretService extends AbstractMicrosoftMailAPIService {

    private Log log = LogFactory.getLog(MicrosoftAPIByClientSecretService.class);
    /**
     * Used only by adminConsent to build the authorization URL.
     */
    private MSAuthenticationManager msAuthenticationManager;
    private static final String AUTHORITY = "https://login.microsoftonline.com/";
    private static final String SCOPES = "https://graph.microsoft.com/.default";
    /**
     * Supplies the authority and Graph service root settings; a null value here makes every token
     * or client request fail.
     */
    private PropertiesService propertiesService;

    /**
     * Fills the wrapper from the message's own fields first, then fetches and stores its
     * attachments with a new client; any failure in either step is logged and rethrown as
     * EmailToTicketRuntimeException.
     */
    public EmailMessage createEmailWrapperForMessage(EmailToTicketConfig emailToTicketConfig, Message message) {

        try {
            EmailMessage emailMessage = new EmailMessage();
            doEmailWrapper(message, emailMessage);
            storeAttachment(emailToTicketConfig, emailMessage, message);
            return emailMessage;
        } catch (Exception e) {
            log.error("caught Exception in createEmailWrapperForMessage", e);
            throw new EmailToTicketRuntimeException(e);
        }

    }

    private void storeAttachment(EmailToTicketConfig emailToTicketConfig, EmailMessage emailMessage, Message message) {

        try {

            // Builds a new client even though the caller just built one, because client objects
            // are not passed between these methods.
            GraphServiceClient mGraphServiceClient = getGraphServiceClient(emailToTicketConfig.getTenantId(),
                    emailToTicketConfig.getClientId(), emailToTicketConfig.getReplyEmailAddress(),
                    emailToTicketConfig.getPassword());

            //Get the attachment objects
            AttachmentCollectionPage attachmentPage = mGraphServiceClient.me().messages(message.id)
                    .attachments().buildRequest().get();

            // Gathers every page of attachment summaries by following next-page links until none
            // is left, so messages with many attachments are fully covered.
            List<com.microsoft.graph.models.Attachment> attachmentList = new ArrayList<>();
            attachmentList.addAll(attachmentPage.getCurrentPage());

            while (attachmentPage.getNextPage() != null) {
                attachmentPage = attachmentPage.getNextPage().buildRequest().get();
                attachmentList.addAll(attachmentPage.getCurrentPage());
            }

            //Store the attachments
            for (Attachment att : attachmentList) {
                // Each attachment is fetched again by its id, and that individually fetched
                // object, not the summary from the listing, is what storeAttachments receives.
                Attachment attachment = mGraphServiceClient.me().messages(message.id).attachments(att.id)
                        .buildRequest().get();
                storeAttachments(propertiesService, emailMessage, attachment);
            }

        } catch (MessagingException e) {
            log.error("error storing attachment", e);
            throw new EmailToTicketRuntimeException(e);
        } catch (Exception e) {
            log.error("caught Exception in storeAttachment", e);
            throw new EmailToTicketRuntimeException(e);
        }

    }

    /**
     * Resolves the configured folder name to a folder id, lists that folder's messages as plain
     * text, skips those isValidMessage rejects, and wraps each remaining one.
     */
    @Override
    public List<EmailMessage> getMessages(EmailToTicketConfig emailToTicketConfig) throws Exception {

        log.debug("api folder: " + emailToTicketConfig.getApiFolder());

        // Starts as the configured name, so if no folder's display name matches, the configured
        // value itself is used as the folder id.
        String apiFolder = emailToTicketConfig.getApiFolder();

        //Connect to the mail server
        GraphServiceClient mGraphServiceClient = getGraphServiceClient(emailToTicketConfig.getTenantId(),
                emailToTicketConfig.getClientId(), emailToTicketConfig.getReplyEmailAddress(),
                emailToTicketConfig.getPassword());

        //Get the mail folders
        MailFolderCollectionPage folderPage = mGraphServiceClient.me()
                .mailFolders()
                .buildRequest()
                .get();

        // All folder pages are collected before matching, so a folder listed on a later page is
        // still found.
        List<MailFolder> folderList = new ArrayList<>();
        folderList.addAll(folderPage.getCurrentPage());

        while (folderPage.getNextPage() != null) {
            folderPage = folderPage.getNextPage().buildRequest().get();
            folderList.addAll(folderPage.getCurrentPage());
        }

        for (MailFolder mailFolder : folderList) {

            log.debug("mail folder id and name: " + mailFolder.id + " - " + mailFolder.displayName);

            // The match is exact and case sensitive; the first folder whose display name equals
            // the setting wins and the loop stops.
            if (emailToTicketConfig.getApiFolder().equals(mailFolder.displayName)) {
                apiFolder = mailFolder.id;
                break;
            }
        }

        log.debug("apiFolder id: " + apiFolder);

        //Get the mails in api folder
        final List<Option> requestOptions = new LinkedList<>();
        // Asks Graph to return message bodies as text rather than HTML.
        requestOptions.add(new HeaderOption("Prefer", "outlook.body-content-type=\"text\""));

        MessageCollectionPage messagePage = mGraphServiceClient.me()
                .mailFolders(apiFolder)
                .messages()
                .buildRequest(requestOptions)
                .get();

        List<Message> messageList = new ArrayList<>();
        messageList.addAll(messagePage.getCurrentPage());

        List<EmailMessage> emList = new ArrayList<>();
        for (Message message : messageList) {

            // The sender address is guarded against null here only for the log line, because this
            // message is about to be skipped.
            if (!isValidMessage(message)) {
                log.warn("message " + message.id + " from " + (message.from != null && message.from.emailAddress != null ? message.from.emailAddress.address : null) + ", with subject " + message.subject + " is not able to be processed, skipping");
                continue;
            }

            log.debug("creating email wrapper for message" + message.id
                    + " from " + message.from.emailAddress.address
                    + ", with subject " + message.subject);
            // A failure for one message throws out of the loop, so no list is returned for that
            // run.
            EmailMessage emailMessage = createEmailWrapperForMessage(emailToTicketConfig, message);
            emList.add(emailMessage);
        }

        return emList;
    }

    /**
     * Deletes one message by id from the mailbox of the configured reply address.
     */
    @Override
    public void deleteMessage(EmailToTicketConfig emailToTicketConfig, String messageId) throws Exception {

        GraphServiceClient mGraphServiceClient = getGraphServiceClient(emailToTicketConfig.getTenantId(),
                emailToTicketConfig.getClientId(), emailToTicketConfig.getReplyEmailAddress(),
                emailToTicketConfig.getPassword());
        mGraphServiceClient.me().messages(messageId)
                .buildRequest()
                .delete();
    }

    /**
     * Same deletion as above, but the credentials come from a MailConfig, using its from address
     * as the user name.
     */
    private void deleteMessage(MailConfig mailConfig, String messageId) throws Exception {

        GraphServiceClient mGraphServiceClient = getGraphServiceClient(mailConfig.getTenantId(),
                mailConfig.getClientId(), mailConfig.getEmailFromAddress(),
                mailConfig.getPassword());
        mGraphServiceClient.me().messages(messageId)
                .buildRequest()
                .delete();
    }

    /**
     * Fetches the first page of the user's folders and hands it to the inherited connectToFolder
     * overload, which picks the folder.
     */
    @Override
    public MailFolderHolder connectToFolder(EmailToTicketConfig ettc) throws Exception {

        GraphServiceClient mGraphServiceClient = getGraphServiceClient(ettc.getTenantId(),
                ettc.getClientId(), ettc.getReplyEmailAddress(),
                ettc.getPassword());
        //Get all the mail folders of the user
        MailFolderCollectionPage folderPage = mGraphServiceClient.me().mailFolders().buildRequest().get();

        return connectToFolder(folderPage, ettc);
    }

    /**
     * Each call acquires a fresh token and builds a new client for the service root named by the
     * MS_GRAPH_SERVICE_ROOT property.
     */
    private GraphServiceClient getGraphServiceClient(String tenantId, String clientId, String username, String password) throws Exception {

        IAuthenticationResult result = getAccessTokenFromUserCredentials(tenantId, clientId, username, password);

        MSGraphServiceClientManager graphServiceClientManager = new MSGraphServiceClientManager(result.accessToken(),
                propertiesService.getPropertiesValueByName(MS_GRAPH_SERVICE_ROOT));
        GraphServiceClient mGraphServiceClient = graphServiceClientManager.getGraphServiceClient();

        return mGraphServiceClient;
    }

    private IAuthenticationResult getAccessTokenFromUserCredentials(String tenantId, String clientId, String username, String password) throws Exception {

        // A blank or missing MS_AUTHORITY property falls back to the default authority constant.
        String authority = StringUtils.defaultIfBlank(propertiesService.getPropertiesValueByName(MS_AUTHORITY), AUTHORITY);
        // The tenant id is appended with a trailing slash; instance discovery is left on only when
        // the default authority is in use and turned off for any custom one.
        PublicClientApplication app = PublicClientApplication.builder(clientId)
                .authority(authority + tenantId + "/")
                .instanceDiscovery(AUTHORITY.equals(authority))
                .build();
        IAuthenticationResult result;

        // Requests the default Graph scope for the given user; a null password fails here on
        // toCharArray before any request is made.
        UserNamePasswordParameters parameters = UserNamePasswordParameters
                .builder(Collections.singleton(SCOPES), username,
                        password.toCharArray())
                .build();

        // Blocks until the token request completes; a failed sign-in surfaces as an exception from
        // get.
        result = app.acquireToken(parameters).get();

        return result;
    }

    /**
     * Returns an authorization URL that carries the caller's state value, built by the
     * authentication manager from the given client and tenant settings.
     */
    @Override
    public String adminConsent(String state, String clientId, String redirectUrl, String clientSecret,
                               String tenantId) {
        System.out.println("Fetching the Authorization URL...");
        HashMap<String, String> mapState = new HashMap<>();
        mapState.put("state", state);

        String authorizationUrl = msAuthenticationManager
                .getmOAuthService(clientId, redirectUrl, clientSecret, tenantId).getAuthorizationUrl(mapState);
        System.out.println("Got the Authorization URL!");
        return authorizationUrl;
    }

    /**
     * The draft must be created first, since sending uses the id Graph assigns to it.
     */
    @Override
    public void sendMail(MailConfig mailConfig, EmailMessageHolder emailMessageHolder) throws Exception {
        Message message = createDraftMessage(mailConfig, emailMessageHolder);
        sendDraftMessage(mailConfig, message);
    }

    /**
     * Posts the message as a draft, then posts each attachment to that draft's id, and returns the
     * draft with the created attachments set on it locally.
     */
    private Message createDraftMessage(MailConfig mailConfig, EmailMessageHolder emailMessageHolder) throws Exception {
        Message message = createMessage(emailMessageHolder);

        GraphServiceClient mGraphServiceClient = getGraphServiceClient(mailConfig.getTenantId(),
                mailConfig.getClientId(), mailConfig.getEmailFromAddress(),
                mailConfig.getPassword());

        Message msg = mGraphServiceClient.me().messages()
                .buildRequest()
                .post(message);

        List<Attachment> attachments = new ArrayList<>();

        // Each attachment is uploaded with its own request; a failure midway leaves a draft
        // holding only the attachments posted so far.
        for (EmailMessageAttachmentHolder attachmentHolder : emailMessageHolder.getAttachments()) {

            FileAttachment fileAttachment = new FileAttachment();
            fileAttachment.oDataType = "#microsoft.graph.fileAttachment";  // The value #microsoft.graph.fileAttachment.
            fileAttachment.contentBytes = attachmentHolder.getContentBytes();
            fileAttachment.name = attachmentHolder.getName();
            // Size is the raw byte count; for example, a 2048 byte array gives a size of 2048.
            fileAttachment.size = attachmentHolder.getContentBytes().length;
            fileAttachment.isInline = false;

            Attachment x = mGraphServiceClient.me().messages(msg.id).attachments()
                    .buildRequest()
                    .post(fileAttachment);

            attachments.add(x);
        }

        // The attachment page is built from the returned objects with no next-page builder, so the
        // local list ends after these items.
        AttachmentCollectionResponse attachmentCollectionResponse = new AttachmentCollectionResponse();
        attachmentCollectionResponse.value = attachments;

        msg.attachments = new AttachmentCollectionPage(attachmentCollectionResponse, null);
        return msg;
    }

    /**
     * Sends an already stored draft by its id; any error is logged and rethrown as
     * EmailToTicketRuntimeException.
     */
    private void sendDraftMessage(MailConfig mailConfig, Message message) {
        try {

            GraphServiceClient mGraphServiceClient = getGraphServiceClient(mailConfig.getTenantId(),
                    mailConfig.getClientId(), mailConfig.getEmailFromAddress(),
                    mailConfig.getPassword());

            // Only the draft id is sent to the server; the attachments set locally on the message
            // are not posted again.
            mGraphServiceClient.me().messages(message.id).send().buildRequest().post();

            log.info("Draft message sent ");
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new EmailToTicketRuntimeException(ex);
        }
    }

    /**
     * Injected setter; must be set before adminConsent is called.
     */
    public void setMsAuthenticationManager(MSAuthenticationManager msAuthenticationManager) {
        this.msAuthenticationManager = msAuthenticationManager;
    }

    /**
     * Injected setter; must be set before any method that obtains a token or a client.
     */
    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

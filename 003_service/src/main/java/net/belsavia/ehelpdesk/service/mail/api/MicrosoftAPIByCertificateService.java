/*
 * Reads, deletes and sends Microsoft Graph mail as an application that authenticates with a
 * certificate stored as a config file. Each Graph operation first builds a new GraphServiceClient
 * from a freshly acquired client-credentials token. It then calls Graph against the mailbox of the
 * configured address: it lists folders, reads one folder's messages and wraps each with its
 * attachments, deletes messages, and sends mail by creating a draft, posting its attachments, then
 * sending it. No token or client is kept between calls, so each operation and each message's
 * attachment lookup repeats the token request.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import com.microsoft.aad.msal4j.ClientCredentialFactory;
import com.microsoft.aad.msal4j.ClientCredentialParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.IClientCredential;
import com.microsoft.graph.models.Attachment;
import com.microsoft.graph.models.FileAttachment;
import com.microsoft.graph.models.Message;
import com.microsoft.graph.requests.AttachmentCollectionPage;
import com.microsoft.graph.requests.GraphServiceClient;
import com.microsoft.graph.requests.MailFolderCollectionPage;
import com.microsoft.graph.requests.MessageCollectionPage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.common.utils.EmailMessageAttachmentHolder;
import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.MailConfigFile;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.service.MailConfigFileService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.mail.EmailToTicketRuntimeException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MicrosoftAPIByCertificateService extends AbstractMicrosoftMailAPIService {

    private Log log = LogFactory.getLog(MicrosoftAPIByCertificateService.class);

	/**
	 * Default authority host; the tenant id and a slash are appended to it. It is used when the
	 * MS_AUTHORITY property is blank, and it is compared against to decide on instance discovery.
	 */
	private static final String AUTHORITY = "https://login.microsoftonline.com/";
	/**
	 * The .default scope asks for the application permissions already granted in the tenant, as
	 * the client-credentials flow requires.
	 */
	private static final String DEFAULT_SCOPE =
            "https://graph.microsoft.com/.default";
	/**
	 * Supplies the certificate bytes, looked up by the numeric id held in msCertificateId.
	 */
	private MailConfigFileService mailConfigFileService;
	private PropertiesService propertiesService;


    /**
     * Fills a new EmailMessage from the Graph message through the inherited doEmailWrapper, then
     * adds its attachments. Any failure is logged and rethrown unchecked as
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

	/**
	 * Fetches attachments in two passes: the paged collection first, then each attachment again by
	 * its id. Each fetched attachment goes to the inherited storeAttachments together with
	 * propertiesService. A new Graph client, and so a new token, is made for every message.
	 */
	private void storeAttachment(EmailToTicketConfig ettc, EmailMessage emailMessage, Message message) {
        try {
        	GraphServiceClient mGraphServiceClient = getGraphServiceClient(ettc.getTenantId(),ettc.getClientId(), ettc.getMsCertificateId(),ettc.getPassword());

            // Get the collections of attachments via graph rest api
            AttachmentCollectionPage attachmentPage = mGraphServiceClient.users(ettc.getReplyEmailAddress()).messages(message.id).attachments().buildRequest().get();
            List<com.microsoft.graph.models.Attachment> attachmentList = new ArrayList<>();
            attachmentList.addAll(attachmentPage.getCurrentPage());
            // Follows next-page links until none remain, so attachments beyond the first page are
            // also collected.
            while (attachmentPage.getNextPage()!= null){
                attachmentPage = attachmentPage.getNextPage().buildRequest().get();
                attachmentList.addAll(attachmentPage.getCurrentPage());
            }

            for (Attachment att: attachmentList){
                // Checked only when the JVM runs with assertions enabled.
                assert (att.id!= null);
                com.microsoft.graph.models.Attachment attachment = mGraphServiceClient.users(ettc.getReplyEmailAddress()).messages(message.id).attachments(att.id).buildRequest().get();
                storeAttachments(propertiesService, emailMessage,attachment);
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
	 * Requests only the first page of messages from the folder named by getApiFolder in the
	 * reply-address mailbox. Later pages are not read in this call.
	 */
	@Override
    public List<EmailMessage> getMessages(EmailToTicketConfig ettc) throws Exception {
    	GraphServiceClient mGraphServiceClient = getGraphServiceClient(ettc.getTenantId(),ettc.getClientId(), ettc.getMsCertificateId(),ettc.getPassword());
        final LinkedList<com.microsoft.graph.options.Option> requestOptions = new LinkedList<>();
        // The Prefer header asks Graph to return message bodies as plain text instead of HTML.
        requestOptions.add(new com.microsoft.graph.options.HeaderOption("Prefer", "outlook.body-content-type=\"text\""));
        MessageCollectionPage messagePage = mGraphServiceClient.users(ettc.getReplyEmailAddress()).mailFolders(ettc.getApiFolder()).messages().buildRequest(requestOptions).get();
        List<Message> messageList = new ArrayList<>();
        messageList.addAll(messagePage.getCurrentPage());
        List<EmailMessage> emList = new ArrayList<>();
        for (Message message:messageList) {
            // Messages that fail the inherited isValidMessage are logged and skipped. This log
            // line null-guards the sender, unlike the debug line below.
            if (!isValidMessage(message)) {
                log.warn("message " + message.id + " from " + (message.from != null && message.from.emailAddress != null ? message.from.emailAddress.address : null) + ", with subject " + message.subject + " is not able to be processed, skipping");
                continue;
            }

            log.debug("creating email wrapper for message" + message.id + " from " + message.from.emailAddress.address + ", with subject " + message.subject);

            // A failure here throws EmailToTicketRuntimeException out of the loop, so the messages
            // already wrapped in emList are not returned.
            EmailMessage emailMessage = createEmailWrapperForMessage(ettc, message);
            emList.add(emailMessage);
        }
        return emList;
    }

	/**
	 * Deletes by Graph message id from the reply-address mailbox, the same mailbox getMessages
	 * reads.
	 */
	@Override
	public void deleteMessage(EmailToTicketConfig ettc, String messageId) throws Exception {
		GraphServiceClient mGraphServiceClient = getGraphServiceClient(ettc.getTenantId(),ettc.getClientId(), ettc.getMsCertificateId(),ettc.getPassword());
        mGraphServiceClient.users(ettc.getReplyEmailAddress()).messages(messageId).buildRequest().delete();
	}

	/**
	 * Counterpart for an outgoing config; it targets the from-address mailbox and the certificate
	 * settings of the MailConfig.
	 */
	private void deleteMessage(MailConfig mc, String messageId) throws Exception {
		GraphServiceClient mGraphServiceClient = getGraphServiceClient(mc.getTenantId(),mc.getClientId(), mc.getMsCertificateId(),mc.getPassword());
        mGraphServiceClient.users(mc.getEmailFromAddress()).messages(messageId).buildRequest().delete();
	}

	/**
	 * Lists the mailbox's folders and hands that page to the inherited overload, which builds the
	 * MailFolderHolder for this config.
	 */
	@Override
	public MailFolderHolder connectToFolder(EmailToTicketConfig ettc) throws Exception {
		GraphServiceClient mGraphServiceClient = getGraphServiceClient(ettc.getTenantId(),ettc.getClientId(), ettc.getMsCertificateId(),ettc.getPassword());
		MailFolderCollectionPage folderPage = mGraphServiceClient.users(ettc.getReplyEmailAddress()).mailFolders().buildRequest().get();
		return connectToFolder(folderPage,ettc);
	}
	
	/**
	 * Combines a fresh access token with the Graph root URL read from the MS_GRAPH_SERVICE_ROOT
	 * property. Each call costs one token request.
	 */
	private GraphServiceClient getGraphServiceClient(String tenantId, String clientId, String msCertificateId, String password) throws Exception {
		IAuthenticationResult result =
			getAccessTokenFromUserCredentials(tenantId, clientId, msCertificateId, password);
	
		GraphServiceClient mGraphServiceClient = new MSGraphServiceClientManager(result.accessToken(),
				propertiesService.getPropertiesValueByName(MS_GRAPH_SERVICE_ROOT)).getGraphServiceClient();
		
		return mGraphServiceClient;
	}

	/**
	 * Acquires an application token through the client-credentials flow. The certificate file
	 * whose id is msCertificateId is opened with the given password as a keystore. A non-numeric
	 * msCertificateId throws NumberFormatException.
	 */
	private IAuthenticationResult getAccessTokenFromUserCredentials(
			String tenantId, String clientId, String msCertificateId, String password)
		throws Exception {
        // Load certificate
        Set<String> SCOPES = new HashSet<String>();
        Collections.addAll(SCOPES, DEFAULT_SCOPE);
        MailConfigFile mailConfigFile = mailConfigFileService.getById(Integer.parseInt(msCertificateId));
        InputStream msCertificate = new ByteArrayInputStream(mailConfigFile.getFileData());

        IClientCredential credential = ClientCredentialFactory.createFromCertificate(
            msCertificate, password);
            
        // Example: with a blank MS_AUTHORITY and tenant id T, the authority is the default host
        // followed by T and a slash.
        String authorityHost = StringUtils.defaultIfBlank(propertiesService.getPropertiesValueByName(MS_AUTHORITY), AUTHORITY);
        String authority = authorityHost + tenantId + "/";
        // Instance discovery is on only when the host equals the default AUTHORITY; a custom host
        // from MS_AUTHORITY is used as given.
        ConfidentialClientApplication cca =  ConfidentialClientApplication.builder(clientId, credential)
        		.authority(authority)
        		.instanceDiscovery(AUTHORITY.equals(authorityHost))
        		.build();

        ClientCredentialParameters parameters = ClientCredentialParameters.builder(SCOPES).build();
        
        // join blocks until MSAL completes, and a failed acquisition surfaces as a
        // CompletionException.
        IAuthenticationResult result = cca.acquireToken(parameters).join();
        return result;
	}

    /**
     * There is no admin-consent step for certificate authentication here; null is returned, and
     * MailAPIServiceImpl.adminConsent passes it straight back.
     */
    @Override
    public String adminConsent(String state, String clientId, String redirectUrl, String clientSecret, String tenantId) {
        return null;
    }

    /**
     * The order matters: the draft must exist, with its attachments posted, before send is
     * requested by its id.
     */
    @Override
    public void sendMail(MailConfig mailConfig, EmailMessageHolder emailMessageHolder) throws Exception {
        com.microsoft.graph.models.Message msg = createDraftMessage(mailConfig, emailMessageHolder);
        sendDraftMessage(mailConfig, msg);
    }
  
	/**
	 * Posting to the user's messages collection creates a draft, and the returned msg carries the
	 * Graph id used to attach files and to send. Each attachment is posted separately as a
	 * FileAttachment whose size is the byte length, so a 2048-byte file gives size 2048.
	 */
	private Message createDraftMessage(MailConfig mc, EmailMessageHolder emailMessageHolder) throws Exception {
        com.microsoft.graph.models.Message message = createMessage(emailMessageHolder);
		GraphServiceClient mGraphServiceClient = getGraphServiceClient(mc.getTenantId(), mc.getClientId(),
                mc.getMsCertificateId(),mc.getPassword());
		com.microsoft.graph.models.Message msg = mGraphServiceClient.users(mc.getEmailFromAddress())
                .messages()
				.buildRequest()
				.post(message);

        for (EmailMessageAttachmentHolder attachmentHolder : emailMessageHolder.getAttachments()) {
            FileAttachment fileAttachment = new FileAttachment();
            // The OData type tells Graph which Attachment subtype the posted object is.
            fileAttachment.oDataType = "#microsoft.graph.fileAttachment";
            fileAttachment.contentBytes = attachmentHolder.getContentBytes();
            fileAttachment.name = attachmentHolder.getName();
            fileAttachment.size = attachmentHolder.getContentBytes().length;
            fileAttachment.isInline = false;
            mGraphServiceClient.users(mc.getEmailFromAddress()).messages(msg.id).attachments()
                .buildRequest()
                .post(fileAttachment);
        }
        return msg;
	}
	
	/**
	 * Builds another client and posts to the message's send action. Errors are logged and wrapped
	 * in EmailToTicketRuntimeException. A draft whose send fails stays in the mailbox, since
	 * nothing here deletes it.
	 */
	private void sendDraftMessage(MailConfig mc, Message message) {
        try {
			GraphServiceClient mGraphServiceClient = getGraphServiceClient(mc.getTenantId(), mc.getClientId(),
                    mc.getMsCertificateId(),mc.getPassword());
			/**
			 * Uses fluent api pattern to send a draft message
			 */
		    mGraphServiceClient.users(mc.getEmailFromAddress())
                    .messages(message.id)
		              .send()
		              .buildRequest()
		              .post();
		    log.info("Draft message sent ");
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new EmailToTicketRuntimeException(ex);
		}
	}
	
	/**
	 * Must be set before any operation; supplies the MS_GRAPH_SERVICE_ROOT and MS_AUTHORITY values
	 * and is passed to storeAttachments.
	 */
	public void setPropertiesService(PropertiesService propertiesService) {
		this.propertiesService = propertiesService;
	}

	public void setMailConfigFileService(MailConfigFileService mailConfigFileService) {
		this.mailConfigFileService = mailConfigFileService;
	}
}

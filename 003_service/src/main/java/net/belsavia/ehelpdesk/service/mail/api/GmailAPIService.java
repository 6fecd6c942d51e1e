/*
 * Implements the mail API contract over the Gmail REST API, using a Google service account that
 * impersonates the configured mailbox. Every operation first calls authenticate, which builds a
 * delegated Gmail client from service-account JSON stored as a MailConfigFile. Reading lists
 * message ids under a label, fetches each message raw and parses it with JavaMail into an
 * EmailMessage. Sending builds a MIME message through MailService and uploads it URL-safe base64
 * encoded. The three services are injected by setters and must be set before any call.
 */
package net.belsavia.ehelpdesk.service.mail.api;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import net.belsavia.ehelpdesk.common.utils.EmailMessageHolder;
import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.common.utils.MailFolderHolder;
import net.belsavia.ehelpdesk.common.utils.MailMessage;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.MailConfigFile;
import net.belsavia.ehelpdesk.domain.mail.EmailMessage;
import net.belsavia.ehelpdesk.service.MailConfigFileService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.utils.EmailUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GmailAPIService extends AbstractMailAPIService {

    public static final String GMAIL_HOST = "gmailHost";

    private Log log = LogFactory.getLog(GmailAPIService.class);

    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    /**
     * Scopes for the delegated credential; the full-mailbox scope is what allows trashing as well
     * as reading and sending.
     */
    private static final List<String> GMAIL_SCOPES =
            Arrays.asList("https://mail.google.com/", "https://www.googleapis.com/auth/gmail.compose",
                    "https://www.googleapis.com/auth/gmail.modify", "https://www.googleapis.com/auth/gmail.readonly");
    private PropertiesService propertiesService;
    private MailConfigFileService mailConfigFileService;
    private MailService mailService;

    /**
     * Lists ids first, then authenticates again and fetches each message in raw form for every
     * entry. Messages that EmailUtil rejects are logged and skipped, so the result can be shorter
     * than the listing. Each wrapper carries the Gmail id, which deleteMessage later expects.
     */
    @Override
    public List<EmailMessage> getMessages(EmailToTicketConfig ettc) throws Exception {
        final List<Message> messages = getEmailMessages(ettc);

        List<EmailMessage> emList = new ArrayList<>();
        for (Message msg : messages) {
            Gmail service = authenticate(ettc.getServiceAccountId(), ettc.getReplyEmailAddress(), ettc.getPrivateKeyId());

            Message message = service.users().messages().get(ettc.getReplyEmailAddress(), msg.getId()).setFormat("raw").execute();
            Base64 base64Url = new Base64(true);
            // The raw field is base64url; commons-codec decodeBase64 accepts both URL-safe and
            // standard alphabets, giving the full RFC 822 bytes.
            byte[] emailBytes = Base64.decodeBase64(message.getRaw());
            Properties props = new Properties();
            // The session only serves MIME parsing here; nothing is sent through it.
            Session session = Session.getDefaultInstance(props, null);
            MimeMessage email = new MimeMessage(session, new ByteArrayInputStream(emailBytes));

            if (!EmailUtil.isValidMessage(email)) {
                log.warn("message " + email.getMessageNumber() + " from " + (email.getFrom() != null && email.getFrom().length > 0 ? email.getFrom()[0] : null) + ", with subject " + email.getSubject() + " is not able to be processed, skipping");
                continue;
            }
            EmailMessage emailMessage = EmailUtil.createEmailWrapperForMessage(propertiesService, email, msg.getId());
            emList.add(emailMessage);
        }
        return emList;
    }

    @Override
    public void deleteMessage(EmailToTicketConfig ettc, String messageId) throws Exception {
        Gmail service = authenticate(ettc.getServiceAccountId(), ettc.getReplyEmailAddress(), ettc.getPrivateKeyId());
        service.users().messages().trash(ettc.getReplyEmailAddress(), messageId).execute();
        System.out.println("Message with id: " + messageId + " has been trashed.");
    }

    @Override
    public MailFolderHolder connectToFolder(EmailToTicketConfig ettc) throws Exception {
        List<Message> messages = getEmailMessages(ettc);
        MailFolderHolder mfh = new MailFolderHolder(ettc.getApiFolder(), messages.size());
        return mfh;
    }

    @Override
    public void sendMail(MailConfig mc, EmailMessageHolder emailMessageHolder) throws Exception {
        MailMessage msg = mailService.newMessage();
        msg.setText(emailMessageHolder.getText());
        for (String to : emailMessageHolder.getToAddress()) {
            msg.addTo(to);
        }
        for (String cc : emailMessageHolder.getCcAddress()) {
            msg.addCc(cc);
        }
        for (String bcc : emailMessageHolder.getBccAddress()) {
            msg.addBcc(bcc);
        }
        msg.setFrom(emailMessageHolder.getFromAddress(), emailMessageHolder.getFromDisplayName());
        msg.setSubject(emailMessageHolder.getSubject());
        // HTML is set, alongside the text, only when the holder is not flagged plain text and has
        // an HTML body. Otherwise the text alone is set.
        if(!emailMessageHolder.isPlainText() && emailMessageHolder.getHtmlBody() != null) {
            msg.setText(emailMessageHolder.getText(), emailMessageHolder.getHtmlBody());
        }else {
            msg.setText(emailMessageHolder.getText());
        }

        Gmail service = authenticate(mc.getServiceAccountId(), mc.getEmailFromAddress(), mc.getPrivateKeyId());
        Message message = createMessageWithEmail(msg.getMimeMessage());
        // me resolves to the impersonated user, the from-address passed to authenticate above.
        message = service.users().messages().send("me", message).execute();

        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());

    }


    /**
     * Serialises the whole MIME message and stores it URL-safe base64 encoded in the raw field,
     * the form Gmail's send call takes.
     */
    public static Message createMessageWithEmail(MimeMessage email)
            throws IOException, MessagingException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        email.writeTo(baos);
        String encodedEmail = Base64.encodeBase64URLSafeString(baos.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * Builds user.home/.ehelpdesk/credentials/gmail/outgoing and creates any missing directories.
     * It throws IOException if they cannot be made, and otherwise returns the path whether or not
     * it already existed.
     */
    private String getOutgoingPrivateKeyTmpPath() throws IOException {
        String tmpPath =
                System.getProperty("user.home")
                        + File.separatorChar + ".ehelpdesk" + File.separatorChar
                        + "credentials" + File.separatorChar
                        + "gmail" + File.separatorChar
                        + "outgoing";
        File outPrivateKeyTmpDir = new File(tmpPath);

        if (!outPrivateKeyTmpDir.exists()) {
            boolean created = outPrivateKeyTmpDir.mkdirs();
            if (!created) {
                throw new IOException("could not create private key dir: " + outPrivateKeyTmpDir);
            }
        }


        return tmpPath;
    }


    /**
     * The configured folder is upper-cased to form the label id, so inbox becomes INBOX. Each
     * nextPageToken is fed back until none is returned. A response with no messages ends the loop,
     * so an empty label yields an empty list.
     */
    private List<Message> getEmailMessages(EmailToTicketConfig ettc) throws IOException, GeneralSecurityException {
        Gmail service = authenticate(ettc.getServiceAccountId(), ettc.getReplyEmailAddress(), ettc.getPrivateKeyId());

        List<String> labelList = new ArrayList<>();
        labelList.add(ettc.getApiFolder().toUpperCase());

        ListMessagesResponse response = service.users().messages().list(ettc.getReplyEmailAddress()).setLabelIds(labelList).execute();
        List<Message> messages = new ArrayList<>();
        while (response.getMessages() != null) {
            messages.addAll(response.getMessages());
            if(response.getNextPageToken() == null) {
                break;
            }
            String pageToken = response.getNextPageToken();
            response = service.users().messages().list(ettc.getReplyEmailAddress()).setLabelIds(labelList).setPageToken(pageToken).execute();
        }
        return messages;
    }

    /**
     * Builds a fresh client on every call. privateKeyId is a MailConfigFile id and must parse as
     * an int. That file's bytes are read as UTF-8 service-account JSON, from which only the
     * private key is used; the account id and impersonated user come from the arguments.
     * refreshToken fetches a token at once, so bad credentials fail here, not on the first Gmail
     * call.
     */
    private Gmail authenticate(String serviceAccountId, String emailFromAddress, String privateKeyId) throws IOException, GeneralSecurityException {
        // Trust comes from Google's bundled certificate store, set explicitly on the transport.
        final HttpTransport HTTP_TRANSPORT = new NetHttpTransport.Builder()
                .trustCertificates(GoogleUtils.getCertificateTrustStore())
                .build();
        MailConfigFile mailConfigFile = mailConfigFileService.getById(Integer.parseInt(privateKeyId));
        String jsonPrivateKey = "";
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(mailConfigFile.getFileData());
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            IOUtils.copy(inputStream, outputStream);
            jsonPrivateKey = outputStream.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
        }

        GoogleCredential cr =
                GoogleCredential.fromStream(new ByteArrayInputStream(jsonPrivateKey.getBytes(StandardCharsets.UTF_8)));
        String host = propertiesService.getPropertiesValueByName(GMAIL_HOST);
        GoogleCredential.Builder credentialBuilder = new GoogleCredential.Builder()
                .setTransport(HTTP_TRANSPORT)
                .setJsonFactory(JSON_FACTORY)
                .setServiceAccountId(serviceAccountId)
                .setServiceAccountPrivateKey(cr.getServiceAccountPrivateKey())
                .setServiceAccountScopes(GMAIL_SCOPES)
                .setServiceAccountUser(emailFromAddress);
        Gmail.Builder gmailBuilder = new Gmail.Builder(HTTP_TRANSPORT, JSON_FACTORY, null);
        if (StringUtils.isNotEmpty(host)) {
            credentialBuilder.setTokenServerEncodedUrl(host + "/token");
            gmailBuilder.setRootUrl(host + "/");
        }
        GoogleCredential credential = credentialBuilder.build();
        credential.refreshToken();
        return gmailBuilder.setHttpRequestInitializer(credential).build();
    }

    /**
     * Used when building each EmailMessage from a parsed Gmail message.
     */
    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    /**
     * Source of the stored service-account key files that authenticate reads.
     */
    public void setMailConfigFileService(MailConfigFileService mailConfigFileService) {
        this.mailConfigFileService = mailConfigFileService;
    }

    /**
     * Supplies the MailMessage builder that sendMail fills in.
     */
    public void setMailService(MailService mailService) {
        this.mailService = mailService;
    }

}

/*
 * Connects the attachment service to Google Drive. getDriveService reads the stored JSON key and
 * the optional host property on every call and builds a fresh client. When a host is set, both
 * token requests and API calls go to that host instead of the library defaults. getFileList builds
 * its own client through that same path and reads results page by page, and toFile spools a stream
 * into a temporary file. Configuration and I/O failures surface as the provider's own unchecked
 * exceptions.
 */
package net.belsavia.ehelpdesk.service.attachments;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.belsavia.ehelpdesk.common.utils.PropertiesConstants;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.attachments.exception.ExternalStorageProviderException;
import net.belsavia.ehelpdesk.service.attachments.exception.InvalidStorageProviderConfigException;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the Drive v2 client from the JSON key stored for the Google Drive storage provider (a
 * service account key or an authorized user's credentials), lists the files it owns and spools
 * upload streams to temp files.
 */
public class GoogleDriveAttachmentServiceHelper {

    /**
     * Name of the property that holds an alternative Drive endpoint; an empty value means the
     * library's default servers are used.
     */
    public static final String GOOGLE_DRIVE_HOST = "googleDriveHost";

    /**
     * Set as the application name on every client built.
     */
    private static final String APPLICATION_NAME = "eHelpDesk";
    /**
     * One shared Jackson factory, used both by the client and to parse the stored key.
     */
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    private PropertiesService propertiesService;

    public Drive getDriveService() {
        String clientKey = propertiesService.getPropertiesValueByName(PropertiesConstants.GDRIVE_DRIVE_CLIENT_KEY);
        // A blank key fails at once, before any transport is set up, so missing configuration is
        // reported as invalid rather than as a connection error.
        if (StringUtils.isBlank(clientKey)) {
            throw new InvalidStorageProviderConfigException("Invalid configuration for Google Drive storage provider");
        }
        // With a host H, token requests go to H/token and the API root becomes H/.
        String host = propertiesService.getPropertiesValueByName(GOOGLE_DRIVE_HOST);
        try {
            HttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();
            GoogleCredential credential = StringUtils.isEmpty(host)
                    ? GoogleCredential.fromStream(new ByteArrayInputStream(clientKey.getBytes(StandardCharsets.UTF_8)), httpTransport, JSON_FACTORY)
                    : getHostCredential(clientKey, host + "/token", httpTransport);
            // Credentials that report needing scopes get the full Drive scope; all others are used
            // as they are.
            if (credential.createScopedRequired()) {
                credential = credential.createScoped(Collections.singleton(DriveScopes.DRIVE));
            }
            Drive.Builder builder = new Drive.Builder(httpTransport, JSON_FACTORY, credential)
                    .setApplicationName(APPLICATION_NAME);
            if (StringUtils.isNotEmpty(host)) {
                builder.setRootUrl(host + "/");
            }
            return builder.build();
        } catch (IOException | GeneralSecurityException e) {
            throw new ExternalStorageProviderException(
                    String.format("Unable to connect to Google Drive: %s", e.getMessage()));
        }
    }

    /**
     * The credential of the stored key with its tokens asked from the given token server: an
     * authorized user's key is read here because reading it with fromStream asks Google at once.
     */
    private GoogleCredential getHostCredential(String clientKey, String tokenServerUrl, HttpTransport httpTransport)
            throws IOException {
        // The key is parsed only to read its type and fields; any type other than authorized_user
        // goes to fromStream below.
        GenericJson key = JSON_FACTORY.fromString(clientKey, GenericJson.class);
        if ("authorized_user".equals(key.get("type"))) {
            // Built by hand so that no token request is made now. The refresh token set last lets
            // the first API call fetch an access token from the given server.
            return new GoogleCredential.Builder()
                    .setTransport(httpTransport)
                    .setJsonFactory(JSON_FACTORY)
                    .setClientSecrets((String) key.get("client_id"), (String) key.get("client_secret"))
                    .setTokenServerEncodedUrl(tokenServerUrl)
                    .build()
                    .setRefreshToken((String) key.get("refresh_token"));
        }
        // Other keys are read the normal way, then rebuilt so their token requests go to the given
        // server.
        return GoogleCredential.fromStream(new ByteArrayInputStream(clientKey.getBytes(StandardCharsets.UTF_8)), httpTransport, JSON_FACTORY)
                .toBuilder()
                .setTokenServerEncodedUrl(tokenServerUrl)
                .build();
    }

    /**
     * Every file of the account that is not in the trash, read page by page.
     */
    public List<File> getFileList() {
        Drive service = getDriveService();
        List<File> files = new ArrayList<>();
        // A null token asks for the first page; the loop ends when a response has no next page
        // token.
        String pageToken = null;
        try {
            do {
                FileList result = service.files().list()
                        .setQ("trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, items(id, title, parents)")
                        .setPageToken(pageToken)
                        .execute();
                // A page can come back without an items list; skipping it still lets the loop
                // follow the next token.
                if (result.getItems() != null) {
                    files.addAll(result.getItems());
                }
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
        } catch (IOException e) {
            // If one page fails partway, the pages already read are dropped and nothing partial is
            // returned.
            throw new ExternalStorageProviderException(
                    String.format("Unable to list the files in Google Drive: %s", e.getMessage()));
        }
        return files;
    }

    /**
     * Copies the stream into a temp file, removed when the JVM exits.
     */
    public java.io.File toFile(InputStream inputStream) throws IOException {
        // createTempFile makes a new, uniquely named empty file in the default temp directory.
        // REPLACE_EXISTING is needed because Files.copy would otherwise fail on that existing
        // file.
        java.io.File file = java.io.File.createTempFile("gdrive-upload-", ".tmp");
        // The file stays on disk until the JVM exits unless something deletes it earlier.
        file.deleteOnExit();
        // The try block closes the caller's stream once copying ends, whether or not the copy
        // succeeds.
        try (InputStream in = inputStream) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

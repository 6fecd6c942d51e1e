/*
 * Stores, reads, deletes and lists attachment files in a DropBox account through the DropBox v2
 * client. Every operation builds a fresh client from properties: the access token saved by
 * DropBoxConfigServiceImpl, plus an optional dropBoxHost that routes requests through
 * HostHttpRequestor. Uploads go to the folder saved under DROP_BOX_DIR and return that folder
 * path, which the caller records and later passes back with the file name to read or delete. Reads
 * and deletes first list the folder, paging through allEntries, and fail with
 * ExternalStorageFileNotFoundException when no entry has exactly that name.
 */
package net.belsavia.ehelpdesk.service.attachments;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.DirectoryTree;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.attachments.exception.ExternalStorageFileNotFoundException;
import net.belsavia.ehelpdesk.service.attachments.exception.ExternalStorageProviderException;
import net.belsavia.ehelpdesk.service.attachments.exception.InvalidStorageProviderConfigException;
import net.belsavia.ehelpdesk.service.attachments.helper.UploadLargeFileToDropBoxHelper;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropBoxAttachmentsService extends AbstractAttachmentService {

    public static final String FILE_NOT_FOUND_EXCEPTION = "File with name %s does not exists";
    /**
     * Property whose value, when set, replaces the scheme and host of every DropBox request URL.
     */
    public static final String DROP_BOX_HOST = "dropBoxHost";

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private PropertiesService propertiesService;

    /**
     * A one-character location such as / becomes the empty string, which is how this code lists
     * the root folder. One listed entry must match the name exactly before the content is
     * downloaded. DbxException and IOException are logged and rewrapped; the not-found exception
     * passes through unchanged.
     */
    @Override
    protected byte[] getAttachmentData(String fileName, String fileLocation) {
        try {
            fileLocation = formatFileLocation(fileLocation);
            List<Metadata> files = allEntries(getDropBoxClient().files().listFolder(fileLocation));
            assertFileExists(files, fileName);
            byte[] fileContent = getFileContent(fileName, fileLocation);
            return fileContent;
        } catch (DbxException | IOException e) {
            logger.error("Unexpected exception occurred while retrieving file with name {} to DROPBOX", fileName, e);
            throw new ExternalStorageProviderException(
                    String.format("Unexpected error occurred while retrieving file with name %s: %s", fileName, e.getMessage()));
        }
    }

    /**
     * Lists the folder with the formatted location but deletes with the raw one, turning an empty
     * location into /. So location / lists the root and deletes /name, and /docs/ deletes
     * /docs/name. Only DbxException is rewrapped.
     */
    @Override
    public void deleteFile(String fileName, String fileLocation) {
        try {
            List<Metadata> files = allEntries(getDropBoxClient().files().listFolder(formatFileLocation(fileLocation)));
            assertFileExists(files, fileName);
            if (StringUtils.isEmpty(fileLocation)) fileLocation = "/";
            getDropBoxClient().files().delete(fileLocation + fileName);
        } catch (DbxException e) {
            logger.error("Unexpected exception occurred while deleting file with name {} from DROPBOX", fileName, e);
            throw new ExternalStorageProviderException(
                    String.format("Unexpected error occurred while deleting file with name %s : %s ", fileName, e.getMessage()));
        }
    }

    /**
     * Files above the helper's size threshold go through chunked upload, which reads
     * attachment.getInputStream() directly; smaller files go through uploadSmallFile. Both
     * branches return the folder path, not the full file path.
     */
    @Override
    public String uploadData(Attachment attachment) {
        String filePath = getStorageFolderPath();

        long size = attachment.getSize();

        if (UploadLargeFileToDropBoxHelper.shouldUseChunckedUpload(size)) {
            logger.info("File is to large. We upload it by chunks");
            UploadLargeFileToDropBoxHelper.chunkedUploadFile(getDropBoxClient(),
                attachment.getInputStream(),
                filePath + attachment.getFileName(),
                size);
            return filePath;
        } else {
            uploadSmallFile(attachment, filePath);
        }

        return filePath;
    }

    /**
     * Lists every entry from the root recursively and adds the lower-case path of each folder to
     * the tree. Folders are recognised by the .tag value in the metadata's JSON text. A
     * DbxException is printed, and whatever was added so far is returned.
     */
    @Override
    public DirectoryTree getDirectoryStructure() {
        DirectoryTree directoryTree = new DirectoryTree();
        ListFolderResult folderResult;
        try {
            folderResult = getDropBoxClient().files().listFolderBuilder("").withRecursive(true).start();

            for (com.dropbox.core.v2.files.Metadata recordMetadata : allEntries(folderResult)) {

                if(isFolder(recordMetadata.toString())) {
                    directoryTree.addPath(recordMetadata.getPathLower());
                }
            }
        } catch (DbxException e) {
            e.printStackTrace();
        }

        return directoryTree;
    }

    /**
     * Uses the in-memory fileData when the attachment has no stream. Try-with-resources closes
     * whichever stream was used, and uploadAndFinish writes it to the folder path plus the file
     * name.
     */
    private void uploadSmallFile(Attachment attachment, String filePath) {
            try (InputStream inputStream = attachment.getInputStream() == null
                ? new ByteArrayInputStream(attachment.getFileData())
                : attachment.getInputStream()) {

            getDropBoxClient().files().uploadBuilder(filePath + attachment.getFileName())
                .uploadAndFinish(inputStream);
        } catch (DbxException | IOException e) {
            logger.error("Cannot upload attachment to DropBox.", e);
            throw new ExternalStorageProviderException(String.format(
                "Unexpected error occurred while uploading file with name %s: %s ",
                attachment.getFileName(),
                e.getMessage()));
        }

        logger.info("File {} uploaded successful", attachment.getFileName());
    }

    /**
     * The first result may hold only one page. While getHasMore is true, the cursor fetches the
     * next page, so the returned list holds the entries from every page.
     */
    private List<Metadata> allEntries(ListFolderResult result) throws DbxException {
        List<Metadata> files = new ArrayList<>(result.getEntries());
        while (result.getHasMore()) {
            result = getDropBoxClient().files().listFolderContinue(result.getCursor());
            files.addAll(result.getEntries());
        }
        return files;
    }

    private boolean isFolder(String metadata) {
        if(metadata.contains("\".tag\":\"folder\"")) {
            return true;
        }

        return false;
    }

    /**
     * An empty location becomes /, and the download path is the location followed by the file
     * name.
     */
    private byte[] getFileContent(String fileName, String fileLocation) throws DbxException, IOException {
        if (StringUtils.isEmpty(fileLocation)) fileLocation = "/";
        try (InputStream content = getDropBoxClient().files().download(fileLocation + fileName).getInputStream()) {
            return IOUtils.toByteArray(content);
        }
    }

    /**
     * Reads the folder that ExternalStorageDirectoryServiceImpl saves under DROP_BOX_DIR and
     * appends /, so /docs becomes /docs/. An unset property gives the text null/.
     */
    public String getStorageFolderPath() {
        String storageFolderPath = propertiesService.getPropertiesValueByName(StorageProviderEnum.DROP_BOX.name() + ExternalStorageDirectoryServiceImpl.DIRECTORY_SUFFIX);
        return storageFolderPath + "/";
    }

    private void assertFileExists(List<Metadata> files, String fileName) {
        if (!isFilePresent(files, fileName)) {
            throw new ExternalStorageFileNotFoundException(String.format(FILE_NOT_FOUND_EXCEPTION, fileName));
        }
    }

    /**
     * Only a one-character location becomes the empty string; longer ones pass through unchanged,
     * and a null location throws NullPointerException.
     */
    private String formatFileLocation(String fileLocation) {
        if (fileLocation.length() == 1) fileLocation = "";
        return fileLocation;
    }

    private boolean isFilePresent(List<Metadata> files, String fileName) {
        boolean exists = false;
        for (Metadata metadata : files) {
            if (metadata.getName().equals(fileName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * The client is built anew on each call, so changes to the token or host properties take
     * effect on the next operation. An empty host keeps the client's default endpoints.
     */
    private DbxClientV2 getDropBoxClient() {
        String accessToken = getDropBoxAccessToken();
        String host = propertiesService.getPropertiesValueByName(DROP_BOX_HOST);
        if (StringUtils.isEmpty(host)) {
            DbxRequestConfig config = new DbxRequestConfig("eHdApplication");
            return new DbxClientV2(config, accessToken);
        }
        DbxRequestConfig config = DbxRequestConfig.newBuilder("eHdApplication").withHttpRequestor(new HostHttpRequestor(host)).build();
        return new DbxClientV2(config, accessToken);
    }

    /**
     * Read from the property keyed by DROP_BOX.value(), the same key DropBoxConfigServiceImpl
     * writes. An empty value stops the operation with InvalidStorageProviderConfigException.
     */
    private String getDropBoxAccessToken() {
        String accessToken = propertiesService.getPropertiesValueByName(StorageProviderEnum.DROP_BOX.value());

        if (StringUtils.isEmpty(accessToken)) {
            throw new InvalidStorageProviderConfigException("Invalid configuration for DropBox storage provider");
        }

        return accessToken;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    /**
     * Passes each HTTP method to the standard requestor after rewriting its URL onto the
     * configured host.
     */
    private static class HostHttpRequestor extends HttpRequestor {

        private final String host;

        HostHttpRequestor(String host) {
            this.host = host;
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.doGet(onHost(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPost(onHost(url), headers);
        }

        @Override
        public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPostInStreamingMode(onHost(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPut(onHost(url), headers);
        }

        private String onHost(String url) {
            return host + url.replaceFirst("^https://[^/]+", "");
        }
    }
}

/*
 * Stores, reads, deletes and lists attachments in Google Drive as the Drive-backed attachment
 * service. Reads and deletes find a file by matching its title in the helper's file list, then act
 * on that file's Drive id. Uploads go into the folder whose path is kept in a property, resolved
 * to a Drive id through a paged listing of the user's own folders. The same folder listing feeds
 * the directory tree, and both rely on GoogleDriveDirectoryTreeHelper to turn parent links into
 * slash-separated paths. The properties service must be set through its setter before any folder
 * path is read.
 */
package net.belsavia.ehelpdesk.service.attachments;

import com.google.api.client.http.FileContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.DirectoryTree;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.attachments.exception.ExternalStorageFileNotFoundException;
import net.belsavia.ehelpdesk.service.attachments.exception.ExternalStorageProviderException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class GoogleDriveAttachmentsService extends AbstractAttachmentService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Message template for the not-found error; the single %s receives the title that was searched
     * for.
     */
    public static final String FILE_NOT_FOUND_EXCEPTION = "File with name %s does not exists";
    /**
     * Set through setPropertiesService rather than autowired; folder lookup for uploads needs it
     * set.
     */
    private PropertiesService propertiesService;
    /**
     * Supplies the Drive client, the file list searched by title, and the conversion of upload
     * data into a local file.
     */
    @Autowired
    private GoogleDriveAttachmentServiceHelper driveHelper;

    /**
     * Ignores relativePath: the file is found by matching fileName against titles, then its media
     * is downloaded by id into memory. A missing title raises
     * ExternalStorageFileNotFoundException, which is not an IOException and so leaves through the
     * catch unchanged; Drive I/O failures become ExternalStorageProviderException.
     */
    @Override
    protected byte[] getAttachmentData(String fileName, String relativePath) {
        Drive service = driveHelper.getDriveService();
        List<File> files = driveHelper.getFileList();

        try {
            File file = getFile(fileName, files);
            assertFileExists(file, fileName);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            service.files().get(file.getId())
                    .executeMediaAndDownloadTo(byteStream);
            return byteStream.toByteArray();
        } catch (IOException e) {
            logger.error("Cannot find file with name {} in Google Drive", fileName, e);
            throw new ExternalStorageProviderException(String.format("Unexpected error occurred while retrieving file with name %s: %s", fileName,e.getMessage()));
        }
    }

    /**
     * Treats id as a title, not a Drive id: it is resolved through the file list first, and only
     * the matching file's real id is deleted. storageLocation is not used. When two files share a
     * title, the first one in the list is removed.
     */
    @Override
    public void deleteFile(String id, String storageLocation) {
        Drive service = driveHelper.getDriveService();
        List<File> files = driveHelper.getFileList();
        try {
            File file = getFile(id, files);
            assertFileExists(file, id);
            service.files().delete(file.getId()).execute();
        } catch (IOException e) {
            logger.error("Cannot delete file with name {} from Google Drive", id, e);
            throw new ExternalStorageProviderException(String.format("Unexpected error occurred while deleting file with name %s : %s ", id, e.getMessage()));
        }

    }

    /**
     * Uses the attachment name as both title and original filename and places the file under the
     * configured folder when one resolves. The open stream is used when present; otherwise the
     * byte array is wrapped. The return value is always null.
     */
    @Override
    public String uploadData(Attachment attachment) {
        Drive service = driveHelper.getDriveService();
        try {
            File fileMetadata = new File();
            fileMetadata.setOriginalFilename(attachment.getFileName());
            fileMetadata.setTitle(attachment.getFileName());
            fileMetadata.setCreatedDate(new DateTime(System.currentTimeMillis()));
            fileMetadata.setOwnedByMe(true);
            setFileParents(fileMetadata);
            java.io.File filePath = driveHelper.toFile(attachment.getInputStream() == null
                    ? new ByteArrayInputStream(attachment.getFileData()) : attachment.getInputStream());
            FileContent mediaContent = new FileContent(attachment.getContentType(), filePath);
            service.files().insert(fileMetadata, mediaContent).execute();
            return null;
        } catch (IOException e) {
            logger.error("Cannot upload file with name {} in Google Drive", attachment.getFileName(), e);
            throw new ExternalStorageProviderException(String.format("Unexpected error occurred while uploading file with name %s: %s ", attachment.getFileName(), e.getMessage()));
        }
    }

    /**
     * Turns the full listing of owned folders into id-keyed entries, expands each into its path,
     * and loads those paths into a DirectoryTree.
     */
    @Override
    public DirectoryTree getDirectoryStructure() {
        FileList result = getFolders();
        Map<String, GoogleDriveFileDTO> directoryMap = GoogleDriveDirectoryTreeHelper.geFoldersAsMap(result);
        List<String> fileStructures = GoogleDriveDirectoryTreeHelper.getFullFoldersPath(directoryMap);
        return GoogleDriveDirectoryTreeHelper.buildResponse(fileStructures);
    }

    //get Id for the folder which was chosen in settings at the storage integration config
    private String getFolderId() {
        // An empty id means no parent is set on the upload.
        String id = "";
        String path = getStorageFolderPath();
        // A path without a slash skips the lookup and keeps the empty id, so only values like
        // /Docs/Reports are resolved.
        if(path.contains("/")) {
            FileList result = getFolders();
            Map<String, GoogleDriveFileDTO> directoryMap = GoogleDriveDirectoryTreeHelper.geFoldersAsMap(result);
            id = GoogleDriveDirectoryTreeHelper.getFileId(directoryMap, path);
        }
        return id;
    }

    private void assertFileExists(File file, String fileName) {
        if (file == null) {
            throw new ExternalStorageFileNotFoundException(String.format(FILE_NOT_FOUND_EXCEPTION, fileName));
        }
    }

    /**
     * Linear, case-sensitive scan of the titles; returns the first match or null, which callers
     * turn into a not-found error.
     */
    private File getFile(String fileName, List<File> files) {
        for (File file : files) {
            if (fileName.equals(file.getTitle())) return file;
        }
        return null;
    }

    private void setFileParents(File fileMetadata) {
        String folderId = getFolderId();
        // The parent list is replaced with one reference only when an id was found.
        if (!StringUtils.isEmpty(folderId)) fileMetadata.setParents(Arrays.asList(new ParentReference().setId(folderId)));

    }

    /**
     * Pages through Drive's list call, filtered to folders owned by the user and asking only for
     * id, title and parents, and follows nextPageToken until Drive returns none. Items from every
     * page are merged onto the last page's FileList, so callers get one result holding all
     * folders.
     */
    private FileList getFolders() {
        String pageToken = null;
        FileList result = null;
        List<File> allFolders = new ArrayList<File>();
        do {
            try {
                result = driveHelper.getDriveService().files().list()
                        .setQ("mimeType='application/vnd.google-apps.folder' and 'me' in owners")
                        .setSpaces("drive")
                        .setFields("nextPageToken, items(id, title, parents)")
                        .setPageToken(pageToken)
                        .execute();
            } catch (IOException e) {
                // A failure on any page aborts the whole listing and drops the folders already
                // gathered.
                throw new ExternalStorageProviderException(String.format("Unable to list the folders in Google Drive: %s", e.getMessage()));
            }
            // A page may carry no item list at all, hence the null check.
            if (result.getItems() != null) allFolders.addAll(result.getItems());
            pageToken = result.getNextPageToken();
        } while (pageToken != null);
        result.setItems(allFolders);
        return result;
    }

    /**
     * The key is the GOOGLE_DRIVE constant's name followed by _DIR.
     */
    public String getStorageFolderPath() {
        return propertiesService.getPropertiesValueByName(StorageProviderEnum.GOOGLE_DRIVE.name() + "_DIR");
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

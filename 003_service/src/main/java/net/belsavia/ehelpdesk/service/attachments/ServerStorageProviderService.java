/*
 * Keeps attachments as plain files in a server folder whose path comes from the SERVER constant's
 * value plus _DIR. Uploads write into that folder and return the resulting path, while reads and
 * deletes act on the path they are given rather than on the folder setting. Directory listing
 * returns null.
 */
package net.belsavia.ehelpdesk.service.attachments;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.DirectoryTree;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.attachments.exception.ExternalStorageProviderException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerStorageProviderService extends AbstractAttachmentService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private PropertiesService propertiesService;

    @Override
    protected byte[] getAttachmentData(String fileName, String relativePath) {
        // Reads from relativePath as given; fileName appears only in log and error text. Any
        // exception, including a missing file, becomes ExternalStorageProviderException.
        try (InputStream inputStream = new FileInputStream(new File(relativePath))) {
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            return buffer;
        } catch (Exception e) {
            logger.error("Cannot find file with name {} from server", fileName, e);
            throw new ExternalStorageProviderException(String.format("Unexpected error occurred while retrieving file with name %s: %s", fileName, e.getMessage()));
        }
    }

    @Override
    public String uploadData(Attachment attachment) {
        File file = new File(getStorageFolderPath());
        // Creates the folder and any missing parents before the first write.
        if (!file.exists()) file.mkdirs();
        // Folder plus slash plus the attachment name; this string is also the return value.
        String path = getStorageFolderPath() + "/" + attachment.getFileName();
        File targetFile = new File(path);
        // The target is checked before FileOutputStream opens it, so a rejected name creates no
        // file.
        try (OutputStream outputStream = new FileOutputStream(requireInsideStorageFolder(targetFile))) {
            InputStream inputStream = attachment.getInputStream() == null ? new ByteArrayInputStream(attachment.getFileData()) : attachment.getInputStream();
            int read;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return path;
        } catch (IOException e) {
            logger.error("Unexpected error occurred", e);
            throw new ExternalStorageProviderException(String.format("Unexpected error occurred while uploading file with name %s: %s ", attachment.getFileName(), e.getMessage()));
        }
    }

    @Override
    public DirectoryTree getDirectoryStructure() {
        return null;
    }

    @Override
    public void deleteFile(String fileName, String fileLocation) {
        // Deletes by fileLocation; a missing file or a failed delete both make delete return false
        // and raise ExternalStorageProviderException.
        File targetFile = new File(fileLocation);
        boolean success = targetFile.delete();
        if (success) {
            logger.info("File {} successfully deleted", fileName);
        } else {
            throw new ExternalStorageProviderException(String.format("Unexpected error occurred while deleting file with name %s ", fileName));
        }
    }

    public String getStorageFolderPath() {
        return propertiesService.getPropertiesValueByName(StorageProviderEnum.SERVER.value() + "_DIR");
    }

    /**
     * Compares canonical paths so dot segments and links are resolved first. Rejects any target
     * outside the folder and the folder itself, which an empty name produces: with folder
     * /data/files, /data/files/../x resolves to /data/x and fails. The IOException is turned into
     * ExternalStorageProviderException by uploadData's catch.
     */
    private File requireInsideStorageFolder(File targetFile) throws IOException {
        File baseFolder = new File(getStorageFolderPath() + "/").getCanonicalFile();
        File canonicalTarget = targetFile.getCanonicalFile();
        if (!canonicalTarget.toPath().startsWith(baseFolder.toPath()) || canonicalTarget.equals(baseFolder)) {
            throw new IOException(String.format("File %s is outside of the storage folder", targetFile.getPath()));
        }
        return targetFile;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

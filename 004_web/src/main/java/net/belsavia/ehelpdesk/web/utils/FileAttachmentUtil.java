/*
 * Writes base64-encoded images to a working folder under the process's working directory, for
 * later use when building PDFs, and empties that folder afterwards. createImageLocally decodes and
 * writes one file, creating the folder first. deleteAllImages removes the folder's contents but
 * keeps the folder itself.
 */
package net.belsavia.ehelpdesk.web.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileAttachmentUtil {
    /**
     * The path is built by string concatenation with the platform's separator, and both callers
     * here reuse it unchanged.
     */
    public static final String PDF_IMAGES_DIRECTORY
            = System.getProperty("user.dir") + File.separator + "tempPdfImages" + File.separator;
    private static final Log log = LogFactory.getLog(FileAttachmentUtil.class);

    /**
     * On success the folder path plus the name is returned. On a rejected name or a write error,
     * the name comes back unchanged, so callers cannot tell the two apart from the result alone.
     */
    public static String createImageLocally(String fileName, String fileContent) {
        byte[] fileBytes = Base64.decodeBase64(fileContent);
        String fileNameWithPath = PDF_IMAGES_DIRECTORY + fileName;
        try {
            Path baseDir = Paths.get(PDF_IMAGES_DIRECTORY).toAbsolutePath().normalize();
            Path target = baseDir.resolve(fileName).normalize();
            // Normalising both paths before comparing stops a name such as "../x" from escaping
            // the folder. The equality test rejects an empty name, which would otherwise resolve
            // to the folder itself.
            if (!target.startsWith(baseDir) || target.equals(baseDir)) {
                log.error("Image file name resolves outside of the image directory: " + fileName);
                return fileName;
            }
            // The folder is created right before each write because deleteAllImages may have run
            // in between.
            createTempLocalImageFolder();
            Files.write(target, fileBytes);
            // The returned string is the unnormalised concatenation, not target, so it keeps the
            // name exactly as it was passed in.
            return fileNameWithPath;
        } catch (IOException ioe) {
            log.error(ioe.getMessage(), ioe);
        }
        return fileName;
    }

    private static void createTempLocalImageFolder() {
        File tempFileFolder = new File(PDF_IMAGES_DIRECTORY);
        // mkdir creates only the last directory level and its result is ignored. A folder that
        // cannot be made shows up as an IOException from the write.
        tempFileFolder.mkdir();
    }

    public static void deleteAllImages() {
        try {
            File tmpDir = new File(PDF_IMAGES_DIRECTORY);
            if (tmpDir.exists() && tmpDir.isDirectory()) {
                // cleanDirectory deletes the contents but keeps the directory. A missing folder is
                // skipped without error.
                FileUtils.cleanDirectory(tmpDir);
            }
        } catch (IOException ioe) {
            log.error(ioe.getMessage(), ioe);
        }
    }
}

/*
 * Adds a numeric suffix before a file name's extension and strips it again, so external files get
 * distinct names that can be turned back into the original.
 */
package net.belsavia.ehelpdesk.service.attachments;

/**
 * Class for versioning file names
 * (append unique metadata to filename)
 */
public final class AttachmentServiceUtils {

    private AttachmentServiceUtils() {
    }

    /**
     * Splits at the last dot: a.b.txt with 7 gives a.b-7.txt. A name whose first dot is at index
     * 0, such as .env, is treated as having no extension and gives .env-7.
     */
    public static String createUniqueFilename(String originalFilename, long time){
        String formattedFileName;
        if(originalFilename.indexOf('.') > 0){
            String filename = originalFilename.substring(0, originalFilename.lastIndexOf('.'));
            String extension = originalFilename.substring(originalFilename.lastIndexOf('.'), originalFilename.length());
            formattedFileName = filename + "-" + time + extension;
        } else {
            formattedFileName = originalFilename  + "-" + time;
        }
        return formattedFileName;
    }

    /**
     * Cuts at the last hyphen and re-adds any extension, so report-42.pdf gives report.pdf. A name
     * with no hyphen makes substring throw StringIndexOutOfBoundsException.
     */
    public static String removeMetadataFromFileName(String fileName){
        int metadataStartIndex = fileName.lastIndexOf('-');
        String originalFileName = fileName.substring(0, metadataStartIndex);
        //Extract file extension if it exists
        String extension = "";
        int extensionStartingIndex = fileName.lastIndexOf('.');
        if(extensionStartingIndex > 0){
            extension =  fileName.substring(extensionStartingIndex, fileName.length());
        }

        return originalFileName + extension;
    }
}

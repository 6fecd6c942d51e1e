/*
 * Plain in-memory holder, not a JPA entity, for one email attachment: file name, content type,
 * content id and the File with its data.
 */
package net.belsavia.ehelpdesk.domain.mail;

import java.io.File;

public class EmailAttachment {

    private String filename;

    private String contentType;

    /**
     * Only a reference to a path; nothing here opens, reads or deletes the file.
     */
    private File file;

    private String contentId;

    public EmailAttachment() {
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}

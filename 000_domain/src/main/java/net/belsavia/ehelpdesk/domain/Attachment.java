/*
 * JPA entity for a stored file: its name, content type, bytes in a LOB column, a last-modified
 * timestamp, and where it is kept, given by a StorageProviderEnum and a location path. The upload
 * bytes, input stream and content location are transient. They live only on the in-memory object
 * and are never written to the table. The implicit public no-argument constructor serves JPA.
 */
package net.belsavia.ehelpdesk.domain;

import java.io.InputStream;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
public class Attachment {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String fileName;

    private String contentType;

    @Lob
    private byte[] fileData;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    /**
     * Stored by constant name, so renaming a constant breaks existing rows, while reordering the
     * constants does not.
     */
    @Enumerated(EnumType.STRING)
    private StorageProviderEnum storageProvider;

    /**
     * Column sized to 1024 characters instead of the provider default.
     */
    @Column(length = 1024)
    private String fileLocationPath;

    /**
     * Not persisted; setting it alone puts no bytes into fileData.
     */
    @Transient
    private byte[] uploadData;

    @Transient
    private InputStream inputStream;

    @Transient
    private String contentLocation;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    /**
     * Size counts only fileData, so it is 0 when the bytes are held elsewhere, e.g. only in
     * uploadData, the input stream or an external path.
     */
    public long getSize() {
        return fileData == null ? 0 : fileData.length;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public StorageProviderEnum getStorageProvider() {
        return storageProvider;
    }

    public void setStorageProvider(StorageProviderEnum storageProvider) {
        this.storageProvider = storageProvider;
    }

    public String getFileLocationPath() {
        return fileLocationPath;
    }

    public void setFileLocationPath(String fileLocationPath) {
        this.fileLocationPath = fileLocationPath;
    }

    public byte[] getUploadData() {
        return uploadData;
    }

    public void setUploadData(byte[] uploadData) {
        this.uploadData = uploadData;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public void setContentLocation(String contentLocation) {
        this.contentLocation = contentLocation;
    }
}

/*
 * Saves, loads and deletes attachment records through the DAO. Unless the provider is DATABASE, it
 * also moves the file bytes to an external store chosen by AttachmentServiceFactory. New saves use
 * the provider named in the activeStorageProvider property, while loads and deletes use the
 * provider recorded on each attachment. External files are stored under a name that embeds the
 * attachment id, so the record must be saved before upload to obtain that id.
 */
package net.belsavia.ehelpdesk.service.attachments;

import java.util.HashSet;
import java.util.Set;

import net.belsavia.ehelpdesk.dao.AttachmentDao;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.attachments.exception.ExternalStorageProviderException;

import org.apache.commons.lang.StringUtils;

public class AttachmentServiceImpl implements AttachmentService {

    private AttachmentDao attachmentDao;
    private AttachmentServiceFactory attachmentServiceFactory;
    private PropertiesService propertiesService;

    /**
     * Loads the record, and for an external provider rebuilds the stored name from the id and
     * fetches the bytes into fileData. Records with a null or DATABASE provider are returned as
     * loaded.
     */
    @Override
    public Attachment getById(Integer id) {
        Attachment attachment = attachmentDao.getById(id);
        StorageProviderEnum storageProviderEnum = attachment.getStorageProvider();

        if(storageProviderEnum != null && !storageProviderEnum.name().equals(StorageProviderEnum.DATABASE.name())) {
            byte[] fileData = getFileData(attachment.getStorageProvider().name(),
                getOriginalFileName(attachment),
                attachment.getFileLocationPath());
            attachment.setFileData(fileData);
        }

        return attachment;
    }

    /**
     * The external file is removed before the record. If that removal fails, the
     * ExternalStorageProviderException ends the method and the record stays in the DAO.
     */
    public void delete(Attachment attachment){
        StorageProviderEnum storageProviderEnum = attachment.getStorageProvider();
        if(storageProviderEnum != null && !storageProviderEnum.name().equals(StorageProviderEnum.DATABASE.name())){
            String fileName = getOriginalFileName(attachment);
            deleteFile(storageProviderEnum.name(), fileName, attachment.getFileLocationPath());
        }
        attachmentDao.delete(attachment);
    }

    /**
     * Only new entries, those with no id or no provider, are saved. The same input set is
     * returned, holding both the saved and the skipped entries.
     */
    @Override
    public Set<Attachment> save(Set<Attachment> attachments) {
        Set<Attachment> attachmentsToSave = filterAttachments(attachments);
        for (Attachment attachment : attachmentsToSave) {
            save(attachment);
        }
        return attachments;
    }

    /**
     * Sets the currently active provider on the attachment, overwriting any provider it already
     * had.
     */
    public void save(Attachment attachment) {

        StorageProviderEnum storageProvider = getActiveStorageProvider();
        attachment.setStorageProvider(storageProvider);

        if (!storageProvider.name().equals(StorageProviderEnum.DATABASE.name())) {

            // stored filename = [original filename]-[attachment id]
            attachmentDao.save(attachment);

            // Example: report.pdf with id 42 becomes report-42.pdf, the name used for the upload.
            // The id exists only because the record was saved just above.
            attachment.setFileName(
                AttachmentServiceUtils.createUniqueFilename(
                    attachment.getFileName(), attachment.getId().intValue()));

            // Upload data
            attachment.setFileLocationPath(saveFileData(storageProvider.name(), attachment));

            // After the upload the name is turned back, so report-42.pdf becomes report.pdf.
            // getOriginalFileName rebuilds report-42.pdf from the id whenever the file is later
            // read or deleted.
            attachment.setFileName(AttachmentServiceUtils.removeMetadataFromFileName(attachment.getFileName()));

        } else {
            attachmentDao.save(attachment);
        }
    }

    /**
     * Rebuilds the stored external name from the plain name and the id. With no id, the plain name
     * is returned unchanged.
     */
    private String getOriginalFileName(Attachment attachment) {
        Integer id = attachment.getId();
        if (id != null) {
            return AttachmentServiceUtils.createUniqueFilename(attachment.getFileName(), id.intValue());
        }
        return attachment.getFileName();
    }

    // Save only attachments newly added to list
    private Set<Attachment> filterAttachments(Set<Attachment> attachments) {
        Set<Attachment> attachmentsToSave = new HashSet<>();
        for (Attachment attachment : attachments) {
            if (attachment.getId() == null || attachment.getStorageProvider() == null) {
                attachmentsToSave.add(attachment);
            }
        }
        return attachmentsToSave;
    }

    /**
     * Falls back to DATABASE when the property is empty or names no enum member, so an unset or
     * misspelled value keeps files in the database.
     */
    public StorageProviderEnum getActiveStorageProvider(){
        StorageProviderEnum storageProvider = StorageProviderEnum.DATABASE;
        String activeStorageProvider = propertiesService.getPropertiesValueByName("activeStorageProvider");
        if(!StringUtils.isEmpty(activeStorageProvider)
            && StorageProviderEnum.contains(activeStorageProvider))
        {
            storageProvider = StorageProviderEnum.valueOf(activeStorageProvider);
        }

        return storageProvider;
    }

    private String saveFileData(String providerName, Attachment attachment) {
        // The factory call sits outside the try, so an unknown provider name surfaces as
        // InvalidStorageProviderException. Any upload failure is rewrapped as
        // ExternalStorageProviderException carrying only its message.
        AbstractAttachmentService storageProvider =
            attachmentServiceFactory.getExternalStorageProvider(providerName);
        String path;

        try {
                path = storageProvider.uploadData(attachment);
        } catch (Exception e) {
            throw new ExternalStorageProviderException(e.getMessage());
        }

        return path;
    }

    private byte[] getFileData(String providerName, String fileName, String filePath) {
        byte[] fileData;

        try {
            // Here the factory lookup is inside the try, as it is in deleteFile, so even an
            // unknown provider name is rewrapped as ExternalStorageProviderException.
            fileData = getStoageProvider(providerName)
                .getAttachmentData(fileName, filePath);
        } catch (Exception e) {
            throw new ExternalStorageProviderException(e.getMessage());
        }

        return fileData;
    }

    private void deleteFile(String providerName, String fileName, String filePath) {
        try {
            getStoageProvider(providerName)
                    .deleteFile(fileName, filePath);
        } catch (Exception e) {
            throw new ExternalStorageProviderException(e.getMessage());
        }
    }

    public void setAttachmentDao(AttachmentDao attachmentDao) {
        this.attachmentDao = attachmentDao;
    }

    public void setAttachmentServiceFactory(AttachmentServiceFactory attachmentServiceFactory) {
        this.attachmentServiceFactory = attachmentServiceFactory;
    }

    private AbstractAttachmentService getStoageProvider(String storageProviderName) {
        return attachmentServiceFactory.getExternalStorageProvider(storageProviderName);
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

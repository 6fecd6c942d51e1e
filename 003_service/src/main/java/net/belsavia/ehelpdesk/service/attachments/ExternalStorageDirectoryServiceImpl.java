/*
 * Lists a storage provider's folders and saves the upload folder each provider uses, storing it in
 * properties under the provider name plus _DIR. DropBoxAttachmentsService reads the DROP_BOX_DIR
 * value as its upload folder.
 */
package net.belsavia.ehelpdesk.service.attachments;

import net.belsavia.ehelpdesk.domain.DirectoryLocationModel;
import net.belsavia.ehelpdesk.domain.DirectoryTree;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.ExternalStorageDirectoryService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.attachments.exception.InvalidStorageProviderException;

import org.springframework.util.Assert;

public class ExternalStorageDirectoryServiceImpl implements ExternalStorageDirectoryService {

    public static final String DIRECTORY_SUFFIX = "_DIR";
    private AttachmentServiceFactory attachmentServiceFactory;
    private PropertiesService propertiesService;

    /**
     * Looks the provider up through AttachmentServiceFactory, so only GOOGLE_DRIVE, DROP_BOX and
     * SERVER work; any other name throws InvalidStorageProviderException.
     */
    @Override
    public DirectoryTree getDirectoryStructure(String providerName) {

        AbstractAttachmentService storageProvider = attachmentServiceFactory.getExternalStorageProvider(providerName);

        return storageProvider.getDirectoryStructure();
    }

    /**
     * The body is checked before the provider name, so a bad body fails first. For example,
     * provider DROP_BOX stores the path under DROP_BOX_DIR.
     */
    public void saveUploadLocationFolderPath(String providerName, DirectoryLocationModel directoryLocationModel) {
        validateRequestBody(directoryLocationModel);
        assertStorageProvider(providerName);

        propertiesService.saveProperties(providerName + DIRECTORY_SUFFIX,
                directoryLocationModel.getLocationPath());
    }

    private void validateRequestBody(DirectoryLocationModel directoryLocationModel) {
        Assert.notNull(directoryLocationModel, "Request body cannot be null");
        Assert.notNull(directoryLocationModel.getLocationPath(), "Path cannot be null");
    }

    /**
     * Accepts any enum constant name, including DATABASE, which the factory rejects. A null name
     * makes valueOf throw NullPointerException, which is not caught here.
     */
    private void assertStorageProvider(String providerName) {
        StorageProviderEnum storageProvider;
        try {
            storageProvider = StorageProviderEnum.valueOf(providerName);
        } catch (IllegalArgumentException e) {
            storageProvider = null;
        }
        if (storageProvider == null) {
            throw new InvalidStorageProviderException("Unknown storage provider with name " + providerName);
        }
    }

    public void setAttachmentServiceFactory(AttachmentServiceFactory attachmentServiceFactory) {
        this.attachmentServiceFactory = attachmentServiceFactory;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

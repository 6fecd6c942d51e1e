/*
 * Maps a storage provider name to one of three injected storage services by comparing it with the
 * enum constant names GOOGLE_DRIVE, DROP_BOX and SERVER. The services are set through setters, and
 * the factory hands back those same instances rather than creating new ones.
 */
package net.belsavia.ehelpdesk.service.attachments;

import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.attachments.exception.InvalidStorageProviderException;

/**
 * Factory class which return specific class for retrieving attachment files from specific service.
 * Currently available services :
 * GoogleDrive Attachment Service,
 * DropBox Attachment Service,
 * Server Storage Provider Service
 */
public class AttachmentServiceFactory {

    private GoogleDriveAttachmentsService googleDriveAttachmentsService;
    private DropBoxAttachmentsService dropBoxAttachmentsService;
    private ServerStorageProviderService serverStorageProviderService;

    /**
     * Matching against each constant's name() is exact and case-sensitive. Any other string,
     * DATABASE included, throws InvalidStorageProviderException, and a null name throws
     * NullPointerException from equals. If the matching setter was never called, null is returned.
     */
    public AbstractAttachmentService getExternalStorageProvider(final String providerName) {
        if (providerName.equals(StorageProviderEnum.GOOGLE_DRIVE.name())) {
            return googleDriveAttachmentsService;
        } else if (providerName.equals(StorageProviderEnum.DROP_BOX.name())){
            return dropBoxAttachmentsService;
        } else if( providerName.equals(StorageProviderEnum.SERVER.name())){
            return serverStorageProviderService;
        } else {
            throw new InvalidStorageProviderException("Unknown storage provider with name " + providerName);
        }
    }

    public void setGoogleDriveAttachmentsService(GoogleDriveAttachmentsService googleDriveAttachmentsService) {
        this.googleDriveAttachmentsService = googleDriveAttachmentsService;
    }

    public void setDropBoxAttachmentsService(DropBoxAttachmentsService dropBoxAttachmentsService) {
        this.dropBoxAttachmentsService = dropBoxAttachmentsService;
    }

    public void setServerStorageProviderService(ServerStorageProviderService serverStorageProviderService) {
        this.serverStorageProviderService = serverStorageProviderService;
    }
}

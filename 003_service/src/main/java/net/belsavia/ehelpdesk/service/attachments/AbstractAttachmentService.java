package net.belsavia.ehelpdesk.service.attachments;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.DirectoryTree;

/**
 * Base class providing abstraction for services storing files in external storage services. (
 * Google Drive, DropBox, Server, etc. )
 */
public abstract class AbstractAttachmentService {

    protected abstract byte[] getAttachmentData(final String fileName, final String fileLocation);

    public abstract void deleteFile(final String fileName, final String path);

    public abstract String uploadData(Attachment attachment);

    public abstract DirectoryTree getDirectoryStructure();

}

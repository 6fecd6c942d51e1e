/*
 * Declares get, save and delete for single Attachment objects, a Set-based save that returns a
 * Set, and a query for the active StorageProviderEnum.
 */
package net.belsavia.ehelpdesk.service;

import java.util.Set;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;

public interface AttachmentService {
    Attachment getById(Integer id);

    void delete(Attachment attachment);

    void save(Attachment attachment);

    Set<Attachment> save(Set<Attachment> attachmentSet);

    StorageProviderEnum getActiveStorageProvider();
}

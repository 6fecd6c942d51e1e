/*
 * Declares lookup by Integer id, save and delete for Attachment entities.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.Attachment;

public interface AttachmentDao {
    Attachment getById(Integer id);

    void delete(Attachment attachment);

    void save(Attachment attachment);
}

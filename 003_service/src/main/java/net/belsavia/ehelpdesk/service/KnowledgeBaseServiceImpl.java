package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.KnowledgeBaseDao;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.KnowledgeTag;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.utils.Approval;

public class KnowledgeBaseServiceImpl implements KnowledgeBaseService {

    private KnowledgeBaseDao knowledgeBaseDao;
    private AttachmentService attachmentService;

    public KnowledgeBase getKnowledgeBaseById(Integer kbId) {
        return knowledgeBaseDao.getKnowledgeBaseById(kbId);
    }

    /**
     * @param start the first result, none skipped when null or negative
     * @param limit the most results, all when null or negative
     */
    public List<KnowledgeBase> searchKnowLedgeBase(String searchText, Integer start, Integer limit, User user) {
        return knowledgeBaseDao.searchKnowLedgeBase(searchText, start, limit, user);
    }

    public List<KnowledgeBase> searchKnowledgeBaseByUser(String searchText, int start, int limit,
                                                         Map<String, Boolean> ordering, User user) {
        return knowledgeBaseDao.searchKnowledgeBaseByUser(searchText, start, limit, ordering, user);
    }

    public int getKbArticleCountByUser(String searchText, User user) {
        return knowledgeBaseDao.getKbArticleCountByUser(searchText, user);
    }

    public void incrementTimesViewed(KnowledgeBase kb) {
        int timesViewed = kb.getTimesViewed() == null ? 0 : kb.getTimesViewed();
        kb.setTimesViewed(timesViewed + 1);
        knowledgeBaseDao.saveKnowledgeBase(kb);
    }

    /**
     * Saves an article edited by a user: it is stamped as modified now, new attachments are
     * stored through the active storage provider and the tags are linked to it.
     */
    public void saveKnowledgeBase(KnowledgeBase knowledgeBase) {
        Date now = new Date();
        if (knowledgeBase.getCreatedDate() == null) {
            knowledgeBase.setCreatedDate(now);
        }
        knowledgeBase.setModifiedDate(now);
        if (knowledgeBase.getApproval() == null) {
            knowledgeBase.setApproval(Approval.PENDING);
        }
        linkTags(knowledgeBase);
        attachmentService.save(knowledgeBase.getAttachments());
        knowledgeBaseDao.saveKnowledgeBase(knowledgeBase);
    }

    /**
     * Saves an article as it is, as the start-up backfill of approvals and dates does.
     */
    public void saveKnowledgeBaseInitialization(KnowledgeBase knowledgeBase) {
        knowledgeBaseDao.saveKnowledgeBase(knowledgeBase);
    }

    /**
     * Saves an imported article keeping its dates; an article without dates is dated now and one
     * without approval counts as approved.
     */
    public void saveKnowledgeBaseMigration(KnowledgeBase knowledgeBase) {
        if (knowledgeBase.getCreatedDate() == null) {
            knowledgeBase.setCreatedDate(new Date());
        }
        if (knowledgeBase.getModifiedDate() == null) {
            knowledgeBase.setModifiedDate(knowledgeBase.getCreatedDate());
        }
        if (knowledgeBase.getApproval() == null) {
            knowledgeBase.setApproval(Approval.APPROVED);
        }
        linkTags(knowledgeBase);
        attachmentService.save(knowledgeBase.getAttachments());
        knowledgeBaseDao.saveKnowledgeBase(knowledgeBase);
    }

    private void linkTags(KnowledgeBase knowledgeBase) {
        for (KnowledgeTag knowledgeTag : knowledgeBase.getKnowledgeTags()) {
            knowledgeTag.setKnowledgeBase(knowledgeBase);
        }
    }

    /**
     * Deletes the article, its attachments (from the storage provider too) and its links to
     * tickets.
     */
    public void deleteKnowledgeBase(KnowledgeBase knowledgeBase) {
        List<Attachment> attachments = new ArrayList<Attachment>(knowledgeBase.getAttachments());
        knowledgeBase.getAttachments().clear();
        knowledgeBase.getTickets().clear();
        for (Attachment attachment : attachments) {
            attachmentService.delete(attachment);
        }
        knowledgeBaseDao.deleteKnowledgeBase(knowledgeBase);
    }

    public void deleteKnowledgeBaseAttachments(Attachment attachment) {
        knowledgeBaseDao.deleteKnowledgeBaseAttachments(attachment);
    }

    public void flush() {
        knowledgeBaseDao.flush();
    }

    public void clear() {
        knowledgeBaseDao.clear();
    }

    public Attachment getNonPrivateAttachment(Integer attachId) {
        return knowledgeBaseDao.getNonPrivateAttachment(attachId);
    }

    public int getCountByGroup(Group group) {
        return knowledgeBaseDao.getCountByGroup(group);
    }

    public List<KnowledgeBase> getAll() {
        return knowledgeBaseDao.getAll();
    }

    public void setKnowledgeBaseDao(KnowledgeBaseDao knowledgeBaseDao) {
        this.knowledgeBaseDao = knowledgeBaseDao;
    }

    public void setAttachmentService(AttachmentService attachmentService) {
        this.attachmentService = attachmentService;
    }
}

/*
 * Passes bulk deletion of KnowledgeTag lists, plus flush and clear of the persistence state,
 * straight to an injected KnowledgeTagDao.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.KnowledgeTagDao;
import net.belsavia.ehelpdesk.domain.KnowledgeTag;

public class KnowledgeTagServiceImpl implements KnowledgeTagService {
    private KnowledgeTagDao knowledgeTagDao;

    public KnowledgeTagServiceImpl(){}
    
    public void deleteKnowledgeTags(List<KnowledgeTag> knowledgeTags) {
        knowledgeTagDao.deleteKnowledgeTags(knowledgeTags);
    }

    /**
     * flush and clear are forwarded to the DAO unchanged, so callers control when pending changes
     * are written and when managed state is dropped.
     */
    public void flush() {
        knowledgeTagDao.flush();
    }

    public void clear() {
        knowledgeTagDao.clear();
    }

    public void setKnowledgeTagDao(KnowledgeTagDao knowledgeTagDao) {
        this.knowledgeTagDao = knowledgeTagDao;
    }
}

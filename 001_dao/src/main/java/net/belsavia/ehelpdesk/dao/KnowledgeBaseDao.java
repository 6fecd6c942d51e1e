/*
 * Declares access to KnowledgeBase articles. This covers lookup by id, two paged text searches
 * scoped to a User, a matching int count, save and delete. It also covers attachment removal,
 * lookup of a non-private attachment, a count per Group, a full list, flush and clear.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.User;

public interface KnowledgeBaseDao {


    public KnowledgeBase getKnowledgeBaseById(Integer kbId);

    /**
     * Paging values here are boxed Integers and there is no sort map, unlike
     * searchKnowledgeBaseByUser.
     */
    public List<KnowledgeBase> searchKnowLedgeBase(String searchStr, Integer firstResult,
                                                   Integer maxResults, User user);

    /**
     * Takes primitive int paging values plus a Map<String, Boolean> sortMap.
     */
    public List<KnowledgeBase> searchKnowledgeBaseByUser(String searchStr, int firstResult,
                                                         int maxResults, Map<String, Boolean> sortMap, User user);

    /**
     * Takes the same search string and User as the search methods, so a total count can accompany
     * a paged result.
     */
    public int getKbArticleCountByUser(String searchStr, User user);

    public void saveKnowledgeBase(KnowledgeBase kb);

    public void deleteKnowledgeBase(KnowledgeBase kb);

    public void deleteKnowledgeBaseAttachments(Attachment attachment);

    public void flush();

    public void clear();

    public Attachment getNonPrivateAttachment(Integer attachmentId);

    public int getCountByGroup(Group group);

    List<KnowledgeBase> getAll();
}

/*
 * Declares the contract for KnowledgeBase articles: lookup, user-scoped search with paging and
 * ordering, view counting, saving, deleting and attachment access. The three save variants cover
 * normal saves, initialization and migration. They share one signature, so only the method name
 * chooses between them.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.User;

public interface KnowledgeBaseService {
    KnowledgeBase getKnowledgeBaseById(Integer kbId);

    List<KnowledgeBase> searchKnowLedgeBase(String searchText, Integer start, Integer limit, User user);

    /**
     * The ordering map pairs a sort key with a Boolean direction. getKbArticleCountByUser takes
     * the same search text and user, so a page can be matched with its total.
     */
    List<KnowledgeBase> searchKnowledgeBaseByUser(String searchText, int start, int limit, Map<String, Boolean> ordering, User user);

    int getKbArticleCountByUser(String searchText, User user);

    void incrementTimesViewed(KnowledgeBase kb);

    void saveKnowledgeBase(KnowledgeBase knowledgeBase);

    void saveKnowledgeBaseInitialization(KnowledgeBase knowledgeBase);

    void saveKnowledgeBaseMigration(KnowledgeBase knowledgeBase);

    void deleteKnowledgeBase(KnowledgeBase knowledgeBase);

    void deleteKnowledgeBaseAttachments(Attachment attachment);

    void flush();

    void clear();

    Attachment getNonPrivateAttachment(Integer attachId);

    int getCountByGroup(Group group);

    List<KnowledgeBase> getAll();

}

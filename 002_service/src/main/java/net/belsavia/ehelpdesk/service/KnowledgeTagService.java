/*
 * Declares bulk deletion of a KnowledgeTag list, plus flush and clear calls that take no
 * arguments.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.KnowledgeTag;

public interface KnowledgeTagService {

    void deleteKnowledgeTags(List<KnowledgeTag> knowledgeTags);

    void flush();

    void clear();
}

/*
 * Declares deletion of a List of KnowledgeTag entries, plus flush and clear.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.KnowledgeTag;

public interface KnowledgeTagDao {

    public void deleteKnowledgeTags(List<KnowledgeTag> tags);

    public void flush();

    public void clear();
}

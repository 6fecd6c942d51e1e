/*
 * Deletes knowledge base tags and exposes flush and clear on the underlying Hibernate session.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.KnowledgeTagDao;
import net.belsavia.ehelpdesk.domain.KnowledgeTag;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateKnowledgeTagDao extends HibernateDaoSupport implements KnowledgeTagDao {

    /**
     * Tags without an id were never saved, so they are skipped and only persisted tags are
     * deleted.
     */
    public void deleteKnowledgeTags(List<KnowledgeTag> tags) {
        for (KnowledgeTag tag : tags) {
            if (tag.getId() != null) {
                getHibernateTemplate().delete(tag);
            }
        }
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public void clear() {
        getHibernateTemplate().clear();
    }
}

/*
 * Stores and searches knowledge base articles. Three public searches share createSearchCriteria.
 * It builds a Criteria on the current session with a left join aliased "grp", adds a filter for
 * each search word and adds a visibility filter for the user. Callers then add ordering and
 * paging, or a row-count projection, so a list and its count use the same filters. The class also
 * removes attachments from articles and looks up attachments of articles that are not private.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.KnowledgeBaseDao;
import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.KnowledgeTag;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.utils.Approval;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.sql.JoinType;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateKnowledgeBaseDao extends HibernateDaoSupport implements KnowledgeBaseDao {

    public KnowledgeBase getKnowledgeBaseById(Integer kbId) {
        return getHibernateTemplate().get(KnowledgeBase.class, kbId);
    }

    /**
     * Sorts by most viewed first, then subject, with id as a tie-break so pages stay stable. A
     * null or non-positive firstResult or maxResults leaves that paging limit unset.
     */
    public List<KnowledgeBase> searchKnowLedgeBase(String searchStr, Integer firstResult,
                                                   Integer maxResults, User user) {
        Criteria criteria = createSearchCriteria(searchStr, user);
        criteria.addOrder(Order.desc("timesViewed"));
        criteria.addOrder(Order.asc("subject"));
        criteria.addOrder(Order.asc("id"));
        if (firstResult != null && firstResult > 0) {
            criteria.setFirstResult(firstResult);
        }
        if (maxResults != null && maxResults > 0) {
            criteria.setMaxResults(maxResults);
        }
        return (List<KnowledgeBase>) criteria.list();
    }

    /**
     * @param sortMap property name to ascending (true) or descending (false); "group.name" sorts
     *                on the group's name
     */
    public List<KnowledgeBase> searchKnowledgeBaseByUser(String searchStr, int firstResult,
                                                         int maxResults, Map<String, Boolean> sortMap, User user) {
        // Keys starting with "group." are rewritten to the "grp" alias, because the Criteria only
        // knows the join by that alias. A null or true value sorts ascending. The map's iteration
        // order decides sort precedence, and id always comes last. Example: {"group.name": false,
        // "subject": true} gives grp.name desc, subject asc, id asc.
        Criteria criteria = createSearchCriteria(searchStr, user);
        if (sortMap != null) {
            for (Map.Entry<String, Boolean> sort : sortMap.entrySet()) {
                String property = sort.getKey().startsWith("group.")
                        ? "grp." + sort.getKey().substring("group.".length())
                        : sort.getKey();
                criteria.addOrder(Boolean.FALSE.equals(sort.getValue()) ? Order.desc(property) : Order.asc(property));
            }
        }
        criteria.addOrder(Order.asc("id"));
        if (firstResult > 0) {
            criteria.setFirstResult(firstResult);
        }
        if (maxResults > 0) {
            criteria.setMaxResults(maxResults);
        }
        return (List<KnowledgeBase>) criteria.list();
    }

    /**
     * The row-count projection replaces the entity list with a single number. It is read as a
     * Number and converted with intValue.
     */
    public int getKbArticleCountByUser(String searchStr, User user) {
        Criteria criteria = createSearchCriteria(searchStr, user);
        criteria.setProjection(Projections.rowCount());
        return ((Number) criteria.uniqueResult()).intValue();
    }

    /**
     * Every word of the search text must occur in the subject, problem, resolution or a tag.
     * Without a user only approved public articles are found; an administrator finds all; any other
     * user finds the approved public articles and every article of the groups he belongs to.
     */
    private Criteria createSearchCriteria(String searchStr, User user) {
        Criteria criteria = getSessionFactory().getCurrentSession().createCriteria(KnowledgeBase.class);
        // A left outer join keeps articles that have no group. The alias is what the sort
        // rewriting and the grp.id filter refer to.
        criteria.createAlias("group", "grp", JoinType.LEFT_OUTER_JOIN);

        if (StringUtils.isNotBlank(searchStr)) {
            Conjunction words = Restrictions.conjunction();
            // The text is split on whitespace: "printer jam" becomes two words, and each word must
            // match somewhere, though not always in the same field.
            for (String word : StringUtils.split(searchStr)) {
                // A subquery of article ids that have a tag containing the word, ignoring case.
                DetachedCriteria taggedArticles = DetachedCriteria.forClass(KnowledgeTag.class, "kt")
                        .add(Restrictions.ilike("kt.value", word, MatchMode.ANYWHERE))
                        .setProjection(Projections.property("kt.knowledgeBase.id"));
                Disjunction anyField = Restrictions.disjunction();
                anyField.add(Restrictions.ilike("subject", word, MatchMode.ANYWHERE));
                anyField.add(Restrictions.ilike("problem", word, MatchMode.ANYWHERE));
                anyField.add(Restrictions.ilike("resolution", word, MatchMode.ANYWHERE));
                anyField.add(Subqueries.propertyIn("id", taggedArticles));
                words.add(anyField);
            }
            criteria.add(words);
        }

        if (user == null || !user.isAdmin()) {
            Disjunction visible = Restrictions.disjunction();
            // A null approval counts as approved and a null isPrivate counts as public.
            visible.add(Restrictions.and(
                    Restrictions.or(Restrictions.isNull("approval"), Restrictions.eq("approval", Approval.APPROVED)),
                    Restrictions.or(Restrictions.isNull("isPrivate"), Restrictions.eq("isPrivate", Boolean.FALSE))));
            if (user != null) {
                List<Integer> groupIds = new ArrayList<Integer>();
                for (Group group : user.getGroups()) {
                    groupIds.add(group.getId());
                }
                // The group restriction is added only when the list is non-empty. A user with no
                // groups therefore sees only approved public articles.
                if (!groupIds.isEmpty()) {
                    visible.add(Restrictions.in("grp.id", groupIds));
                }
            }
            criteria.add(visible);
        }
        return criteria;
    }

    public void saveKnowledgeBase(KnowledgeBase kb) {
        getHibernateTemplate().saveOrUpdate(kb);
    }

    public void deleteKnowledgeBase(KnowledgeBase kb) {
        getHibernateTemplate().delete(kb);
    }

    /**
     * The attachment is removed from each article's collection before it is deleted, so no loaded
     * article still holds it.
     */
    public void deleteKnowledgeBaseAttachments(Attachment attachment) {
        List<KnowledgeBase> knowledgeBases = (List<KnowledgeBase>) getHibernateTemplate().findByNamedParam(
                "select kb from KnowledgeBase kb join kb.attachments a where a = :attachment", "attachment", attachment);
        for (KnowledgeBase knowledgeBase : knowledgeBases) {
            knowledgeBase.getAttachments().remove(attachment);
        }
        getHibernateTemplate().delete(attachment);
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * Detaches every entity from the session, dropping unflushed changes.
     */
    public void clear() {
        getHibernateTemplate().clear();
    }

    /**
     * Only the article's private flag is checked, not its approval. With no ordering, the first
     * row found is returned, or null if there is none.
     */
    public Attachment getNonPrivateAttachment(Integer attachmentId) {
        List<Attachment> attachments = (List<Attachment>) getHibernateTemplate().findByNamedParam(
                "select a from KnowledgeBase kb join kb.attachments a where a.id = :id " +
                        "and (kb.isPrivate is null or kb.isPrivate = false)", "id", attachmentId);
        return attachments.isEmpty() ? null : attachments.get(0);
    }

    public int getCountByGroup(Group group) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(kb) from KnowledgeBase kb where kb.group = :group", "group", group));
    }

    /**
     * The id sort after subject keeps the order stable for articles with the same subject.
     */
    public List<KnowledgeBase> getAll() {
        return (List<KnowledgeBase>) getHibernateTemplate().find("from KnowledgeBase kb order by kb.subject, kb.id");
    }
}

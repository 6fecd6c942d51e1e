/*
 * Persists CustomSurvey entities through the inherited HibernateTemplate and looks up one survey
 * by its own id or by the group, category or category option it is linked to. Each lookup runs an
 * HQL query with a single named parameter and reduces the resulting list to its first element or
 * null.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.CustomSurveyDao;
import net.belsavia.ehelpdesk.domain.CustomSurvey;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateCustomSurveyDao extends HibernateDaoSupport implements CustomSurveyDao {
    /**
     * saveOrUpdate inserts a transient survey or updates a detached one, and the same instance is
     * returned, so a generated id is readable from it afterwards.
     */
    public CustomSurvey save(CustomSurvey survey) {
        getHibernateTemplate().saveOrUpdate(survey);
        return survey;
    }

    /**
     * Identical to save; both go through saveOrUpdate.
     */
    public CustomSurvey update(CustomSurvey survey) {
        getHibernateTemplate().saveOrUpdate(survey);
        return survey;
    }

    public void delete(CustomSurvey survey) {
        getHibernateTemplate().delete(survey);
    }

    public CustomSurvey findById(Integer id) {
        List l = getHibernateTemplate().findByNamedParam("select c from CustomSurvey as c" +
            " where c.id = :ID", "ID", id);
        // An empty result gives null; with no order by, which row comes first among several
        // matches is left to the database.
        if(l.size() > 0)
            return (CustomSurvey) l.get(0);
        else
            return null;
    }

    public CustomSurvey findByGroupId(Integer id) {
        List l = getHibernateTemplate().findByNamedParam("select c from CustomSurvey as c" +
            " where c.groupId = :ID", "ID", id);
        if(l.size() > 0)
            return (CustomSurvey) l.get(0);
        else
            return null;
    }

    public CustomSurvey findByCategoryId(Integer id) {
        List l = getHibernateTemplate().findByNamedParam("select c from CustomSurvey as c" +
            " where c.categoryId = :ID", "ID", id);
        if(l.size() > 0)
            return (CustomSurvey) l.get(0);
        else
            return null;
    }

    public CustomSurvey findByCategoryOptionId(Integer id) {
        List l = getHibernateTemplate().findByNamedParam("select c from CustomSurvey as c" +
            " where c.categoryOptionId = :ID", "ID", id);
        if(l.size() > 0)
            return (CustomSurvey) l.get(0);
        else
            return null;
    }
}

/*
 * Declares no methods of its own; its constructor only calls super, leaving HibernateDaoSupport's
 * members.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.SurveyStatusDao;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateSurveyStatusDao extends HibernateDaoSupport implements SurveyStatusDao {
    public HibernateSurveyStatusDao() {
        super();
    }
}

/*
 * Ties the SurveyQuestionTypeDao interface to Hibernate support; its only own member is a
 * constructor that just calls super.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.SurveyQuestionTypeDao;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateSurveyQuestionTypeDao extends HibernateDaoSupport implements SurveyQuestionTypeDao {

    public HibernateSurveyQuestionTypeDao() {
        super();
    }                                 
}

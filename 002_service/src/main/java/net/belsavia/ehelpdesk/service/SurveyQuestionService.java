/*
 * Declares SurveyQuestion lookups (a default list, by survey id, by id), save, delete, a duplicate
 * check and flush.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SurveyQuestion;

public interface SurveyQuestionService {

    public List<SurveyQuestion> getDefaultSurveyQuestions();

    public List<SurveyQuestion> getSurveyQuestionsBySurveyId(Integer surveyId);

    public SurveyQuestion getSurveyQuestionById(Integer id);

    public void saveSurveyQuestion(SurveyQuestion surveyQuestion);

    public void deleteSurveyQuestion(SurveyQuestion surveyQuestion);

    public boolean hasDuplicateSurveyQuestionText(SurveyQuestion surveyQuestion);

    public void flush();

    /**
     * Returns plain String values, not SurveyQuestion entities, so the results carry no ids or
     * other question fields.
     */
    public List<String> getByUniqueQuestionText();

}

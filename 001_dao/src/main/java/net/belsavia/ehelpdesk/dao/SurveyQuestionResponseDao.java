/*
 * Declares the contract for the answer options of survey questions: lookup by id, listing by
 * question id, saving, deleting, a duplicate-text check and flushing.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SurveyQuestionResponse;

public interface SurveyQuestionResponseDao {
    public SurveyQuestionResponse getSurveyQuestionResponseById(Integer surveyQuestionResponseId);
    public List<SurveyQuestionResponse> getSurveyQuestionResponsesByQuestionId(Integer surveyQuestionId);
    public void saveSurveyQuestionResponse(SurveyQuestionResponse surveyQuestionResponse);
    public void deleteSurveyQuestionResponse(SurveyQuestionResponse surveyQuestionResponse);
    /**
     * As with questions, duplicate detection takes the whole response object and gives back a
     * primitive boolean that cannot be null.
     */
    public boolean hasDuplicateSurveyQuestionResponseText(SurveyQuestionResponse surveyQuestionResponse);
    public void flush();
}

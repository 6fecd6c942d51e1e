/*
 * Declares id lookup, save, delete, a duplicate check and flush for SurveyQuestionResponse
 * entities, plus a list query keyed by a question id.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SurveyQuestionResponse;

public interface SurveyQuestionResponseService {
    public SurveyQuestionResponse getSurveyQuestionResponseById(Integer id);

    /**
     * Takes a boxed Integer question id rather than a SurveyQuestion object, so a caller holding
     * only the id does not need the question loaded.
     */
    public List<SurveyQuestionResponse> getSurveyQuestionResponsesByQuestionId(Integer questionId);

    public void saveSurveyQuestionResponse(SurveyQuestionResponse surveyQuestionResponse);

    public void deleteSurveyQuestionResponse(SurveyQuestionResponse surveyQuestionResponse);

    public boolean hasDuplicateSurveyQuestionResponseText(SurveyQuestionResponse surveyQuestionResponse);

    public void flush();
}

/*
 * Declares Survey persistence: lookup by name or by Integer id, lists of active and of all
 * surveys, save, delete, a boolean duplicate-name check and flush.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Survey;

public interface SurveyDao {
	/**
	 * The name to match is passed in the parameter searchStr.
	 */
	public Survey getSurveyByName(String searchStr);
	
	public Survey getSurveyById(Integer surveyId);
	
	public List<Survey> getActiveSurveys();
	
	public void saveSurvey(Survey survey);
		
	public void deleteSurvey(Survey survey);
	
	public boolean hasDuplicateSurveyName(Survey survey);
	
	public void flush();
	
	public List<Survey> getAllSurveys();

}

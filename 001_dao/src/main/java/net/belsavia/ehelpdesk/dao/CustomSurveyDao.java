/*
 * Declares CustomSurvey persistence. Save and update each return a CustomSurvey, and delete is
 * also declared. Single-result lookups are by id, group id, category id or category option id.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.CustomSurvey;

public interface CustomSurveyDao {

	CustomSurvey save(CustomSurvey customSurvey);
	
	CustomSurvey update(CustomSurvey customSurvey);
	
	void delete(CustomSurvey customSurvey);
	
	CustomSurvey findById(Integer id);
	
	CustomSurvey findByGroupId(Integer groupId);
	
	CustomSurvey findByCategoryId(Integer id);
	
	CustomSurvey findByCategoryOptionId(Integer id);
	
}

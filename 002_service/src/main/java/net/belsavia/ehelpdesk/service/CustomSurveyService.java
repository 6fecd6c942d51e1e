/*
 * Declares create, read, update and delete for CustomSurvey objects. Both save and update return a
 * CustomSurvey, and lookups go by id, group id, category id or category option id.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.CustomSurvey;

public interface CustomSurveyService {
    CustomSurvey save(CustomSurvey customSurvey);

    CustomSurvey update(CustomSurvey customSurvey);

    void delete(CustomSurvey customSurvey);

    CustomSurvey findById(Integer id);

    CustomSurvey findByGroupId(Integer groupId);

    CustomSurvey findByCategoryId(Integer categoryId);

    CustomSurvey findByCategoryOptionId(Integer categoryOptionId);
}

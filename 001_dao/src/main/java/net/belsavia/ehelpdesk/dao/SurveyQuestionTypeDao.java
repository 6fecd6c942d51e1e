/*
 * Declares no operations, so this type carries no contract beyond its name.
 */
package net.belsavia.ehelpdesk.dao;

public interface SurveyQuestionTypeDao {
}

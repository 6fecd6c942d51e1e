package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Survey;
import net.belsavia.ehelpdesk.domain.Ticket;

public interface SurveyService {

    public Survey getSurveyByName(String name);

    public Survey getSurveyById(int id);

    public Survey getSurveyById(Integer surveyId);

    /**
     * Returns a list of active surveys. This list may be empty.
     * @return List
     */
    public List<Survey> getActiveSurveys();

    /**
     * Returns a list of all surveys. This list may be empty.
     * @return List
     */
    public List<Survey> getAllSurveys();

    /**
     * Determines if the default survey is activated for all groups.
     * The default survey is the survey that was created with the system.
     * @return boolean
     */
    public boolean getDefaultSurveyIsActivatedForAllGroups();

    /**
     * Determines if the default survey is activated for the provided group id
     * @param groupId
     * @return boolean
     */
    public boolean getDefaultSurveyIsActivatedForGroup(int groupId);

    /**
     * Determines if the default survey is activated for the provided category id and its children
     * @param categoryId
     * @return boolean
     */
    public boolean getDefaultSurveyIsActivatedForCategory(int categoryId);

    /**
     * Activates the survey for all groups and deactivates any other
     * surveys that may be assigned to any of the groups, cat options and
     * categories
     * @param surveyId
     */
    public void activateSurveyForAllGroups(int surveyId);

    /**
     * Deactivates any surveys that may be assigned to any groups, cat options or categories
     */
    public void deactivateSurveysForAllGroups();

    /**
     * Activates the survey for categories and categoryoptions
     * @param surveyId
     * @param groupId
     */
    public void activateSurveyForAllCatAndCatOptsInGroup(int surveyId, int groupId);

    /**
     * Deactivates surveys in all cats and cat options, but not the group
     * @param groupId
     */
    public void deactivateSurveysForAllCatAndCatOptsInGroup(int groupId);

    /**
     * Activates the survey for category options and deactivates
     * any other surveys that may be assigned to category option.
     * @param categoryOptionId
     * @param surveyId
     */
    public void activateSurveyForCategoryOption(int categoryOptionId, int surveyId);

    /**
     * Deactivates any surveys that may be assigned to the category option
     * @param categoryOptionId
     */
    public void deactivateSurveyForCategoryOption(int categoryOptionId);

    /**
     * Activates the survey for the category and deactivates
     * any other surveys that may be assigned to the category.
     * @param categoryId
     * @param surveyId
     */
    public void activateSurveyForCategory(int categoryId, int surveyId);

    /**
     * Deactivates any surveys that may be assigned to the category
     * @param categoryId
     */
    public void deactivateSurveyForCategory(int categoryId);

    /**
     * Deactivates any surveys that may be assigned to groups, categories, and category options and
     * creates a survey one-time use link for a custom survey.
     * @param customNote
     */
    public void customSurveyLinkForAll(String customNote);

    /**
     * Deactivates any surveys that may be assigned to the group's categories and category options. This
     * doesn't deactivate the group survey, but does create a survey one-time use link for a custom survey.
     * @param groupId
     * @param customNote
     */
    public void customSurveyLinkForGroup(int groupId, String customNote);

    /**
     * Deactivates any surveys that may be assigned to the category's category options. It does not deactivate
     * any surveys assigned to the category, but it does create a survey one-time use link for a custom survey.
     * @param categoryId
     * @param customNote
     */
    public void customSurveyLinkForCategory(int categoryId, String customNote);

    /**
     * Deactivates any surveys that may be assigned to the category option and creates a survey one-time use link
     * for a custom survey.
     * @param categoryOptionId
     * @param customNote
     */
    public void customSurveyLinkForCategoryOption(int categoryOptionId, String customNote);

    /**
     * Sends out notification email to the ticket creator and the ticket
     * assignee, with links for the user to fill out the survey, and
     * updates the ticket with the date and user that the survey
     * notification email was sent at/to. It also saves the id of the one-time user as a property
     * of the ticket, if applicable
     */
    public void sendSurveyNotificationEmail(Survey survey, Ticket ticket) throws Exception;

    /**
     * Sends out notification email to the ticket creator and the ticket
     * assignee, with links for the user to fill out the survey, and
     * updates the ticket with the date and user that the survey
     * notification email was sent at/to. It also saves the id of the one-time user as a property
     * of the ticket, if applicable. It specifies the survey as a custom survey that was custom
     * created for the ticket.
     * @param customNote
     * @param ticket
     * @throws Exception
     */
    public void sendCustomSurveyNotificationEmail(String customNote, Ticket ticket) throws Exception;

    public void sendSurveyManagementNotificationEmail(Survey survey, Ticket ticket) throws Exception;

    public void saveSurvey(Survey survey);

    public void deleteSurvey(Survey survey);

    public boolean hasDuplicateSurveyName(Survey survey);

    public void flush();

    public int getCountByCategoryOption(CategoryOption categoryOption);

    public int getCountByCategory(Category category);
}

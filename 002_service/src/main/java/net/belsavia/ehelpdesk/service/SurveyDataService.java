package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SurveyData;

public interface SurveyDataService {

    void saveSurveyData(SurveyData surveyData);

    /**
     * Returns a list of survey data for the specified ticket.  This list may be empty.
     * @param ticketId
     * @return List
     */
    List<SurveyData> getByTicketId(Integer ticketId);

    int getCountByTicketId(Integer ticketId);
    
}

/*
 * Declares how survey data is stored and read back: saving one record, then fetching the records
 * for a ticket id as a list or as an int count.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.SurveyData;

public interface SurveyDataDao {
    public void saveSurveyData(SurveyData surveyData);
    public List<SurveyData> getByTicketId(Integer ticketId);
    public int getCountByTicketId(Integer ticketId);
}

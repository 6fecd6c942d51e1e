/*
 * Declares three setup routines; ticketCorrection takes an initial status id as an int.
 */
package net.belsavia.ehelpdesk.dao;

public interface DatabaseHandlerDao {
    public void databaseInit();
    public void ticketCorrection(int initialStatusId);
    public void customSurveyInit();
}

/*
 * Declares saving and deleting ReportRecurrenceSchedule objects. For a given Report it also
 * declares producing ticket filter results, mailing the report (which may throw Exception) and
 * cleaning a temporary directory. processSchedules takes no arguments.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.Report;
import net.belsavia.ehelpdesk.domain.ReportRecurrenceSchedule;

public interface ReportRecurrenceScheduleService {

    void save(ReportRecurrenceSchedule reportRecurrenceSchedule);

    void delete(ReportRecurrenceSchedule reportRecurrenceSchedule);

    void createReportWithTicketFilterResults(Report report);

    void sendMail(Report report) throws Exception;

    void processSchedules();

    void cleanupTmpDir(Report report);
}

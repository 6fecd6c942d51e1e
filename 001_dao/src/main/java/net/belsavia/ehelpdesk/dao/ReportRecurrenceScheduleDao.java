/*
 * Declares access to ReportRecurrenceSchedule entries, which are found by the pair of a Report and
 * a RecurrenceSchedule, with save and delete.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.RecurrenceSchedule;
import net.belsavia.ehelpdesk.domain.Report;
import net.belsavia.ehelpdesk.domain.ReportRecurrenceSchedule;

public interface ReportRecurrenceScheduleDao {
    public ReportRecurrenceSchedule getByReportAndSchedule(Report report, RecurrenceSchedule recurrenceSchedule);
    public void save(ReportRecurrenceSchedule reportRecurrenceSchedule);
    public void delete(ReportRecurrenceSchedule reportRecurrenceSchedule);
}

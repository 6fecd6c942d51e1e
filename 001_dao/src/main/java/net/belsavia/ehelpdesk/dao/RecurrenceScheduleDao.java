/*
 * Persistence contract for RecurrenceSchedule records: lookup by id, save, delete, and four list
 * queries over running schedules, one unfiltered and three narrowed by kind. The implementation
 * decides what counts as running.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.RecurrenceSchedule;

public interface RecurrenceScheduleDao {
    RecurrenceSchedule getById(Integer id);

    void save(RecurrenceSchedule recurrenceSchedule);

    List<RecurrenceSchedule> getAllRunning();

    List<RecurrenceSchedule> getRunningTicketTemplateSchedules();

    List<RecurrenceSchedule> getRunningScheduleStatusSchedules();

    List<RecurrenceSchedule> getRunningReportSchedules();

    void delete(RecurrenceSchedule recurrenceSchedule);
}

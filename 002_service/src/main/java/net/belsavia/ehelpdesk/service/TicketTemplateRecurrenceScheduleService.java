/*
 * Declares saving and deleting of recurrence schedules, plus processSchedules and
 * cleanupOrphanedPending, which take no input and return nothing.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.TicketTemplateRecurrenceSchedule;

public interface TicketTemplateRecurrenceScheduleService {
	void save(TicketTemplateRecurrenceSchedule schedule);

	void delete(TicketTemplateRecurrenceSchedule schedule);
	
	void processSchedules();
	void cleanupOrphanedPending();
}

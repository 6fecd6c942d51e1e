/*
 * Declares saving and deleting the links between a template master and a recurrence schedule, and
 * finding one link by that pair.
 */
package net.belsavia.ehelpdesk.dao;

import net.belsavia.ehelpdesk.domain.RecurrenceSchedule;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.TicketTemplateRecurrenceSchedule;

public interface TicketTemplateRecurrenceScheduleDao {

    void save(TicketTemplateRecurrenceSchedule schedule);

    void delete(TicketTemplateRecurrenceSchedule schedule);

    /**
     * Both the master and the schedule are needed, and a single link comes back rather than a
     * list.
     */
    TicketTemplateRecurrenceSchedule getByTicketTemplateMasterAndSchedule(
            TicketTemplateMaster templateMaster,
            RecurrenceSchedule recurrenceSchedule);
}

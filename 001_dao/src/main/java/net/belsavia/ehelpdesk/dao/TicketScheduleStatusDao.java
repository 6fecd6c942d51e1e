/*
 * Declares storage for records pairing a ticket with a schedule status: listing, lookup by id or
 * by ticket and status, saving, deleting, flushing and listing by status.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.ScheduleStatus;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketScheduleStatus;

public interface TicketScheduleStatusDao {
    public List<TicketScheduleStatus> getTicketScheduleStatus();
    public TicketScheduleStatus getTSSById(Integer id);
    /**
     * Keyed by both the ticket and the schedule status, it returns a single record rather than a
     * list.
     */
    public TicketScheduleStatus getTSSByTicket(Ticket ticket, ScheduleStatus status);
    public void saveTSS(TicketScheduleStatus ticketStatusSchedule);
    public void deleteTSS(TicketScheduleStatus tss);
    public void flush();

    public List<TicketScheduleStatus> getByScheduleStatus(ScheduleStatus ss);
}

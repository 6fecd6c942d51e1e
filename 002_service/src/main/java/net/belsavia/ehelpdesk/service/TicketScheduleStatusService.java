/*
 * Declares storage of TicketScheduleStatus records: lookup by id or by a Ticket and ScheduleStatus
 * pair, save, delete, a bulk cleanHouse call and flush.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.ScheduleStatus;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketScheduleStatus;

public interface TicketScheduleStatusService {

    public TicketScheduleStatus getTSSById(Integer id);

    public TicketScheduleStatus getTSSByTicket(Ticket ticket, ScheduleStatus schedule);

    public void saveTSS(TicketScheduleStatus tss);

    public void deleteTSS(TicketScheduleStatus tss);

    /**
     * ticketSchedules is a raw List, so its element type is not checked at compile time and
     * callers pass whatever the implementation expects.
     */
    public void cleanHouse(List ticketSchedules, ScheduleStatus schedule);

    public void flush();

}

/*
 * Declares saving and deleting ticket status history entries and listing the entries for one
 * ticket.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketStatusHistory;

public interface TicketStatusHistoryDao {
    void save(TicketStatusHistory statusHistory);

    void delete(TicketStatusHistory ticketStatusHistory);

    List<TicketStatusHistory> findByTicket(Ticket ticket);
}

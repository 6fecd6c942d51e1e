/*
 * Declares save, delete and per-ticket lookup of TicketStatusHistory records, plus
 * createTicketStatusHistory, which takes only a Ticket and returns nothing.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketStatusHistory;

public interface TicketStatusHistoryService {

    public void save(TicketStatusHistory tshh);

    public void delete(TicketStatusHistory tshh);

    public List<TicketStatusHistory> findByTicket(Ticket ticket);

    void createTicketStatusHistory(Ticket ticket);
}

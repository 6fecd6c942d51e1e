package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;

import org.hibernate.ScrollableResults;

public interface TicketHistoryDao {
	public void saveTicketHistoryEntry(TicketHistory ticketHistory);

    public TicketHistory getTicketHistoryById(Integer id);
    
    public List<TicketHistory> getTicketHistoriesByTicket(Ticket ticket);

    /**
     * Get the ticket history for a ticket. If eventsOnly is true, then the query is
     * limited to entries that were instances of TicketEventHistory
     * @param ticket
     * @param eventsOnly
     */
    public List<TicketHistory> getTicketHistoriesByTicket(Ticket ticket, boolean eventsOnly);

    public List<TicketHistory> getEventTicketHistoriesByUser(User currentUser);

    public ScrollableResults getAllTicketHistoryByGroupId(Integer groupId);

    void flush();

    void clear();

    int getHistoryCount(Integer id);
}

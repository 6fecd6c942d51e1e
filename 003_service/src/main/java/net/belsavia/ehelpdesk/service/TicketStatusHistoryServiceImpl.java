/*
 * Records and reads ticket status history through TicketStatusHistoryDao, which is injected by its
 * setter.
 */
package net.belsavia.ehelpdesk.service;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketStatusHistoryDao;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketStatusHistory;

public class TicketStatusHistoryServiceImpl implements TicketStatusHistoryService {

    private TicketStatusHistoryDao ticketStatusHistoryDao;

    public void save(TicketStatusHistory history) {
        ticketStatusHistoryDao.save(history);
    }

    public void delete(TicketStatusHistory history) {
        ticketStatusHistoryDao.delete(history);
    }

    @Override
    public List<TicketStatusHistory> findByTicket(Ticket ticket) {
        return ticketStatusHistoryDao.findByTicket(ticket);
    }

    @Override
    public void createTicketStatusHistory(Ticket ticket) {
        // The entry snapshots the ticket's current status with the current time, so call this
        // after the new status has been set on the ticket.
        TicketStatusHistory history = new TicketStatusHistory();
        history.setTicket(ticket);
        history.setStatus(ticket.getStatus());
        history.setChangedDate(new Date());
        save(history);
    }

    public void setTicketStatusHistoryDao(TicketStatusHistoryDao ticketStatusHistoryDao) {
        this.ticketStatusHistoryDao = ticketStatusHistoryDao;
    }
}

/*
 * Fills in missing SLA dates for one page of tickets at a time. A page is loaded as the admin
 * user; an absent response date comes from SLAService, and closed tickets get absent resolution
 * and closed dates from the newest audit entry that closed them, falling back to the modified
 * date. Only tickets that changed are saved.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketAudit;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.service.UserService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResponseResolutionDateMigrationProcessingServiceImpl implements ResponseResolutionDateMigrationProcessingService {

    private final Log log = LogFactory.getLog(getClass());

    private SLAService slaService;
    private TicketService ticketService;
    private UserService userService;
    private TicketFilterService ticketFilterService;

    /**
     * Returns how many tickets the page held, not how many were saved, so the caller can advance
     * its offset by it. Pages are requested sorted by ticket number so that start and count select
     * consecutive ranges.
     */
    @Override
    public int processTicketsRequiresNew(TicketFilter ticketFilter, int start, int count) {
        User adminUser = userService.getUserById(User.ADMIN_ID);

        List<Ticket> tickets = ticketFilterService.getTickets(ticketFilter, adminUser, "ticketFilter.ticketNumber", start, count);

        for (Ticket ticket : tickets) {
            // Tickets without a group are logged and left unchanged.
            if(ticket.getGroup() == null) {
                log.warn("ticket has null group, skipping! => ticket.id=" + ticket.getId());
                continue;
            }
            boolean ticketModified = false;

            // An existing response date is never overwritten; a null result from SLAService leaves
            // the field empty.
            if(ticket.getResponseDate() == null) {
                Date responseDate = slaService.getResponseTimeDate(ticket);
                if(responseDate != null) {
                    ticket.setResponseDate(responseDate);
                    ticketModified = true;
                }
            }

            if(ticket.getStatus().getId().equals(Status.CLOSED)) {
                // Both missing dates get the same value, found once; fields already set keep their
                // values.
                if(ticket.getResolutionDate() == null || ticket.getClosedDate() == null) {
                    Date closedDate = getLastClosedDateFromAudit(ticket);
                    // With no closing audit entry, the last modification time stands in as the
                    // closing time.
                    if (closedDate == null) {
                        closedDate = ticket.getModifiedDate();
                    }
                    if(ticket.getResolutionDate() == null) {
                        ticket.setResolutionDate(closedDate);
                        ticketModified = true;
                    }
                    if(ticket.getClosedDate() == null) {
                        ticket.setClosedDate(closedDate);
                        ticketModified = true;
                    }
                }
            }

            if(ticketModified) {
                ticketService.saveOnly(ticket);
            }
        }

        return tickets.size();
    }

    /**
     * Scans all audits for status changes whose after value parses to the closed status id and
     * keeps the latest dateStamp, or null if none. A blank after value is skipped, but a
     * non-numeric one throws NumberFormatException.
     */
    private Date getLastClosedDateFromAudit(Ticket ticket) {
        Date lastClosedDate = null;

        for(TicketAudit ticketAudit : ticket.getTicketAudit()) {
            if(ticketAudit.getProperty().equals("ticket.status") &&
                    StringUtils.isNotBlank(ticketAudit.getAfterValue()) &&
                    Integer.valueOf(ticketAudit.getAfterValue()).equals(Status.CLOSED)) {

                if(lastClosedDate == null || ticketAudit.getDateStamp().after(lastClosedDate)) {
                    lastClosedDate = ticketAudit.getDateStamp();
                }
            }
        }

        return lastClosedDate;
    }

    public void setSlaService(SLAService slaService) {
        this.slaService = slaService;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setTicketFilterService(TicketFilterService ticketFilterService) {
        this.ticketFilterService = ticketFilterService;
    }
}

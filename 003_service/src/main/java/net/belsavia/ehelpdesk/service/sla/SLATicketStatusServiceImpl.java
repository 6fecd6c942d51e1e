/*
 * Passes saves, deletes and filtered queries for SLA ticket statuses straight through to the DAO.
 * A lookup by ticket also fills in the status's in-progress time: the business minutes, paused
 * stretches excluded, from the ticket's creation until now, measured with the calendar of the rule
 * already stored on the status.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.dao.sla.SLATicketStatusDao;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.sla.SLAStatusFilter;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;

public class SLATicketStatusServiceImpl implements SLATicketStatusService {
    private SLATicketStatusDao slaTicketStatusDao;
    private SLATimeService slaTimeService;

    public SLATicketStatus getByTicket(Ticket ticket) {
        SLATicketStatus slaTicketStatus = slaTicketStatusDao.getByTicket(ticket);
        if (slaTicketStatus == null) {
            return null;
        }

        // The in-progress time is a snapshot taken at this call and differs on each lookup; when
        // the DAO finds nothing the calculation is skipped.
        Date now = new Date();
        int delta = slaTimeService.getElapsedBusinessTimeExcludingHoldsInMins(ticket, ticket.getCreatedDate(), now, slaTicketStatus.getRule().getBhCalendar());
        slaTicketStatus.setInProgressTime(delta);

        return slaTicketStatus;
    }

    public void save(SLATicketStatus slaStatus) {
        slaTicketStatusDao.save(slaStatus);
    }

    public List<SLATicketStatus> getSLATicketStatusForUrg(UserRoleGroup urg, SLAStatusFilter filter) {
        return slaTicketStatusDao.getSLATicketStatusForUrg(urg, filter);
    }

    public void delete(SLATicketStatus slaStatus) {
        slaTicketStatusDao.delete(slaStatus);
    }

    public void setSlaTicketStatusDao(SLATicketStatusDao slaTicketStatusDao) {
        this.slaTicketStatusDao = slaTicketStatusDao;
    }

    public void setSlaTimeService(SLATimeService slaTimeService) {
        this.slaTimeService = slaTimeService;
    }
}

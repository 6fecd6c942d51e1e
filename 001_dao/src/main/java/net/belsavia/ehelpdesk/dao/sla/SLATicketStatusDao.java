/*
 * Declares access to the SLA status kept per ticket: lookup by ticket, saving, deletion, and
 * listing statuses of tickets assigned to a user role group under a date filter.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.sla.SLAStatusFilter;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;

public interface SLATicketStatusDao {
    SLATicketStatus getByTicket(Ticket ticket);

    public void save(SLATicketStatus slaTicketStatus);

    List<SLATicketStatus> getSLATicketStatusForUrg(UserRoleGroup urg, SLAStatusFilter filter);

    /**
     * delete the passed in SLATicketStatus
     * @param slaTicketStatus
     */
    public void delete(SLATicketStatus slaTicketStatus);
}

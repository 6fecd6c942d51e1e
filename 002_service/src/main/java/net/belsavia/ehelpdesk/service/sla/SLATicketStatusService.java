/*
 * Declares per-ticket lookup, saving and deleting of SLA ticket statuses, plus a listing for one
 * user role group.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.sla.SLAStatusFilter;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;

public interface SLATicketStatusService {

    SLATicketStatus getByTicket(Ticket ticket);

    void save(SLATicketStatus slaTicketStatus);

    /**
     * Selects statuses by both the given group and the status filter.
     */
    List<SLATicketStatus> getSLATicketStatusForUrg(UserRoleGroup urg, SLAStatusFilter slaStatusFilter);

	void delete(SLATicketStatus slaTicketStatus);
}

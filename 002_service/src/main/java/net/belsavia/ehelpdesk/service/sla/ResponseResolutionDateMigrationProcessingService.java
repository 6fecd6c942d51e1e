/*
 * Declares processing of filtered tickets within a start and max window, returning an int.
 */
package net.belsavia.ehelpdesk.service.sla;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface ResponseResolutionDateMigrationProcessingService {
	public int processTicketsRequiresNew(TicketFilter filter, int start, int max);
}

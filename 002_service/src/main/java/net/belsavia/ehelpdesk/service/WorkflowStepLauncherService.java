/*
 * Declares one operation that activates a given ticket and returns nothing.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.Ticket;

public interface WorkflowStepLauncherService {
	void activateTicket(Ticket ticket);
}

/*
 * Declares the operations on a ticket template launch: loading by id, saving and deleting,
 * checking readiness, activating or aborting, and queries by template master or by pending age.
 * The readiness checks return lists of strings, which a caller can inspect before calling activate
 * with the acting user.
 */
package net.belsavia.ehelpdesk.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;

public interface TicketTemplateLaunchService {
	TicketTemplateLaunch getById(Integer id);
	
	void save(TicketTemplateLaunch ticketTemplateLaunch);
	void delete(TicketTemplateLaunch ticketTemplateLaunch);
	
	/**
	 * Returns a map keyed by ticket with a list of strings for each ticket;
	 * ticketReadyForActivation gives the same kind of list for a single ticket.
	 */
	Map<Ticket, List<String>> readyForActivation(TicketTemplateLaunch ticketTemplateLaunch);
    List<String> ticketReadyForActivation(Ticket ticket);
	void activate(TicketTemplateLaunch ticketTemplateLaunch, User user);
	void abort(TicketTemplateLaunch ticketTemplateLaunch);
	
	int getLaunchCountByTemplateMaster(TicketTemplateMaster ticketTemplateMaster);
	
	List<TicketTemplateLaunch> getPendingOlderThan(Date date);
	
	boolean userHasLaunchPermission(User user, TicketTemplateMaster master);
	List<TicketTemplateLaunch> getByTemplateMaster(TicketTemplateMaster templateMaster);
}

/*
 * Declares ticket priority storage: listing, lookup by id or name, saving, deleting, flushing and
 * a usage count.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.TicketPriority;

public interface TicketPriorityDao {
	public List<TicketPriority> getPriorities();
	public TicketPriority getPriorityById(Integer id);
	public TicketPriority getPriorityByName(String name);
	public void savePriority(TicketPriority ticketPriority);
    public void deletePriority(TicketPriority priority);
    /**
     * Returns a primitive int, so an unused priority reports a number rather than null.
     */
    public int getUsageCount(TicketPriority ticketPriority);
    public void flush();
}

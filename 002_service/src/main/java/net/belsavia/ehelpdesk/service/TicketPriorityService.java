/*
 * Declares TicketPriority operations: listing, lookup by boxed id or by name, save, delete, a
 * no-argument initial priority, a usage count and flush.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.TicketPriority;

public interface TicketPriorityService {

    public List<TicketPriority> getPriorities();

    public TicketPriority getPriorityById(Integer id);

    public TicketPriority getPriorityByName(String name);

    public void savePriority(TicketPriority priority);

    public void deletePriority(TicketPriority priority);

    public TicketPriority getInitialPriority();

    /**
     * Returns a primitive int, so the result is never null.
     */
    public int getUsageCount(TicketPriority templatePriority);

    public void flush();
}

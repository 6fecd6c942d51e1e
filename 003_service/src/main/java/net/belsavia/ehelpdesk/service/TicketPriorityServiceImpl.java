/*
 * Manages ticket priorities through the DAO. A priority that tickets still use is deactivated
 * instead of deleted, and getInitialPriority picks a starting priority from a fixed id or, failing
 * that, the first listed one.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketPriorityDao;
import net.belsavia.ehelpdesk.domain.TicketPriority;

public class TicketPriorityServiceImpl implements TicketPriorityService {

    /**
     * Id looked up first by getInitialPriority.
     */
    private static final Integer DEFAULT_PRIORITY_ID = -2;

    private TicketPriorityDao ticketPriorityDao;

    public List<TicketPriority> getPriorities() {
        return ticketPriorityDao.getPriorities();
    }

    public TicketPriority getPriorityById(Integer id) {
        return ticketPriorityDao.getPriorityById(id);
    }

    public TicketPriority getPriorityByName(String name) {
        return ticketPriorityDao.getPriorityByName(name);
    }

    public void savePriority(TicketPriority priority) {
        // A priority saved without an active flag becomes active.
        if (priority.isActive() == null) {
            priority.setActive(Boolean.TRUE);
        }
        ticketPriorityDao.savePriority(priority);
    }

    public void deletePriority(TicketPriority priority) {
        // A priority that tickets still use is only marked inactive, so those tickets keep their
        // reference. A priority with no usage is removed.
        if (getUsageCount(priority) > 0) {
            priority.setActive(Boolean.FALSE);
            ticketPriorityDao.savePriority(priority);
        } else {
            ticketPriorityDao.deletePriority(priority);
        }
    }

    public TicketPriority getInitialPriority() {
        TicketPriority priority = getPriorityById(DEFAULT_PRIORITY_ID);
        // A null active flag counts as active. The fallback takes the first listed priority
        // without checking its flag, and returns null when the list is empty.
        if (priority != null && !Boolean.FALSE.equals(priority.isActive())) {
            return priority;
        }
        List<TicketPriority> priorities = getPriorities();
        return priorities.isEmpty() ? null : priorities.get(0);
    }

    public int getUsageCount(TicketPriority templatePriority) {
        return ticketPriorityDao.getUsageCount(templatePriority);
    }

    public void flush() {
        ticketPriorityDao.flush();
    }

    public void setTicketPriorityDao(TicketPriorityDao ticketPriorityDao) {
        this.ticketPriorityDao = ticketPriorityDao;
    }
}

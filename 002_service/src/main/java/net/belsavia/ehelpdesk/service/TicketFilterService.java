/*
 * Declares TicketFilter management (scoped list queries, id lookup, save, deleteOrDeactivate,
 * usage count, version-based migration, init) together with running a filter for a User to get
 * tickets or counts. The filtered count and the paged ticket query each have a Native variant with
 * the same signature.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface TicketFilterService {

    public List<TicketFilter> getAll();

    public List<TicketFilter> getAllIncludingInactive();

    public List<TicketFilter> getAllPublic();

    public List<TicketFilter> getPublicMinusUser(User user);

    public List<TicketFilter> getPublicPlusUser(User user);

    public List<TicketFilter> getByUser(User generator);

    public TicketFilter getById(Integer id);

    public void save(TicketFilter filter);

    public void deleteOrDeactivate(TicketFilter filter);

    public List<Ticket> getTickets(TicketFilter ticketFilter, User user);

    /**
     * This count overload takes boxed group and owner ids instead of a filter, so either may be
     * passed as null.
     */
    public Integer getTicketCount(Integer groupId, Integer ownerId);

    public Integer getTicketCount(TicketFilter ticketFilter, User user);

    public Integer getTicketCountNative(TicketFilter ticketFilter, User user);

    public int getUsageCount(TicketFilter templateTicketFilter);

    /**
     * first and maxResults are primitive ints for paging, and criteriaValue is an extra string
     * passed beside the filter and user.
     */
    public List<Ticket> getTickets(TicketFilter ticketFilter, User user, String criteriaValue, int first, int maxResults);

    public List<Ticket> getTicketsNative(TicketFilter ticketFilter, User user, String criteriaValue, int first, int maxResults);

    public void flush();

    /**
     * Takes a boxed Integer, so a null argument compiles; the interface leaves its handling to the
     * implementation.
     */
    public List<TicketFilter> getByVersionLessThan(Integer versionId);

    public void migrateTicketFilter(TicketFilter ticketFilter);

    public void init();

    public TicketFilter getFindUserTicketFilter(int groupId);
}

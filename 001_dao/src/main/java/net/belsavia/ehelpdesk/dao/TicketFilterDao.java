package net.belsavia.ehelpdesk.dao;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface TicketFilterDao {
    List<TicketFilter> getAll();

    List<TicketFilter> getAllIncludingInactive();

    List<TicketFilter> getAllPublic();

    List<TicketFilter> getByUser(User ownerUser);

    TicketFilter getById(Integer filterDefId);

    void save(TicketFilter ticketFilter);

    void delete(TicketFilter ticketFilter);

    /**
     * Runs the ticket filter for the given user.
     *
     * @param ticketFilter the ticket filter to run
     * @param user the filtering user
     * @param groupReadAccessMap a map of Groups to Booleans that tells if the user has read access
     * @return a list of tickets
     */
    List<Ticket> getTickets(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupReadAccessMap);

    /**
     * Runs the ticket filter for the given user, one page at a time.
     *
     * @param ticketFilter the ticket filter to run
     * @param user the filtering user
     * @param firstResult the first result
     * @param maxResults the max number of results
     * @param sort the column to sort by
     * @param groupReadAccessMap a map of Groups to Booleans that tells if the user has read access
     * @return a list of tickets
     */
    List<Ticket> getTickets(TicketFilter ticketFilter, User user, int firstResult, int maxResults, String sort,
                            Map<Group, Boolean> groupReadAccessMap);

    /**
     * Returns the total count as a number and no actual ticket data.
     *
     * @param ticketFilter the ticket filter to run
     * @param user the filtering user
     * @param groupReadAccessMap a map of Groups to Booleans that tells if the user has read access
     * @return the total count of records for the given ticket filter and user
     */
    Integer getTicketCount(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupReadAccessMap);

    int getUsageCount(TicketFilter ticketFilter);

    void flush();

    List<TicketFilter> getPublicPlusUser(User user);

    List<TicketFilter> getByVersionLessThan(Integer version);

    List<Ticket> getTicketsNative(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupPermissions,
                                  int firstResult, int maxResults, String sort);

    Integer getTicketCountNative(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupPermissions);
}

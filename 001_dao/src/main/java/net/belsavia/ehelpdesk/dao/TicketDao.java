/*
 * Declares the persistence contract for tickets. It covers lookups by id, legacy id, owner,
 * assignee, group, ticket pool, asset, template, launch and email-to-ticket configuration, plus
 * criteria and advanced-filter searches. It also has counts keyed by group, category, category
 * option, status or priority. Alongside saves and deletes sit flush, clear and evict, which act on
 * pending session state rather than on single rows.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.AdvancedTicketsFilter;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;

public interface TicketDao {
    public List<Ticket> getTickets();

    public Ticket getTicketById(Integer id);

    /**
     * activeTicketsOnly is a boxed Boolean, the same flag shape used by the assignee, group and
     * ticket pool queries below.
     */
    public List<Ticket> getTicketsByOwner(User owner, Boolean activeTicketsOnly);

    /**
     * The owner and urgId counts return Integer, while every later count method returns int, so
     * only these two can yield null at the type level.
     */
    public Integer getTicketsByOwnerCount(User owner);

    public Integer getTicketsByUrgIdCount(Integer urgId);

    /**
     * There are two save paths; tickets built from an email-to-ticket configuration go through
     * saveEmailToConfigServiceTicket instead.
     */
    public void saveServiceTicket(Ticket serviceTicket);

    public void deleteTicket(Ticket serviceTicket);

    public List<Ticket> getTicketsAssignedToByUserId(Integer id);

    public List<Ticket> getTicketsAssignedToByUserRoleGroup(UserRoleGroup urg, Boolean activeTicketsOnly);

    public List<Ticket> getAllGroupTicketsByGroupId(Integer groupId, Boolean activeTicketsOnly);

    /**
     * Statuses and priorities arrive as sets, while category and category option are single values
     * alongside the group.
     */
    public List<Ticket> getTicketsByCriteria(Group group, Set<Status> statusCriteria,
        Set<TicketPriority> priorityCriteria,
        Category categoryCriteria,
        CategoryOption categoryOptionCriteria);

    public List<Ticket> getTicketsByAdvancedSearch(AdvancedTicketsFilter filter);

    /**
     * flush pushes pending changes; clear and evict below detach state instead of writing it.
     */
    void flush();

    List<Ticket> getTicketsByTicketPool(Integer ticketPoolId, Boolean activeTicketsOnly);

    /**
     * Gets a ticket by its legacy id within the given group.
     *  
     * @param legacyTicketId
     * @param groupId
     */
    public Ticket getTicketByOldTicketIdAndGroupId(Integer legacyTicketId, Integer groupId);

    void clear();

    public int getTicketCountByGroupId(Integer groupId);

    int getTicketCountByCatOptId(Integer categoryOptionId);

    int getTicketCountByStatusId(Integer statusId);

    int getTicketCountByPriorityId(Integer priorityId);

    /**
     * Gets all tickets in the relation of the given ticket.
     * @param id - any ticket ID
     * @return the related tickets
     */
    List<Ticket> getAllTicketsById(Integer id);

    /**
     * Takes no arguments and returns an int, so which tickets it touches is decided entirely
     * inside the implementation.
     */
    int cleanUpDummyTickets();

    List<Ticket> getTicketsByEmailToTicketConfig(EmailToTicketConfig cleanUpConfig);

    /**
     * Gets the Ticket by legacy id
     * @param ticketId
     */
    Ticket getTicketByOldTicketId(Integer ticketId);

    List<Ticket> getTicketsByZenAsset(ZenAsset asset);

    /**
     * Restricted to top-level tickets of one launch, whereas getTicketsByTicketTemplate takes a
     * single template.
     */
    List<Ticket> getTopLevelTicketsByTicketTemplateLaunch(TicketTemplateLaunch ticketTemplateLaunch);

    List<Ticket> getTicketsByTicketTemplate(TicketTemplate ticketTemplate);

    int getCountByCategory(Category category);

    int getCountByCategoryOption(CategoryOption categoryOption);

    /**
     * Detaches one ticket, unlike clear, which takes no argument.
     */
    void evict(Ticket ticket);

    /**
     * Takes all ids in one list, so several tickets come back from a single call instead of
     * repeated getTicketById calls.
     */
    List<Ticket> getTicketsByIds(List<Integer> ticketIds);

    /**
     * Persists a {@link Ticket} created from an email-to-ticket configuration.
     * 
     * @param serviceTicket the {@link Ticket} instance.
     */
    void saveEmailToConfigServiceTicket(Ticket serviceTicket);
}

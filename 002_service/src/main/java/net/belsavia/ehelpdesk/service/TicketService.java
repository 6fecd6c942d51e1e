/*
 * Declares the central ticket operations: single and bulk saves with a User, delete and purge,
 * queries by owner, assignee, group, criteria, advanced filter, email config, asset and template,
 * counts by group, category option, status and priority, and notification email plus HTML and text
 * comments built by comparing a ticket with an older copy. Several queries take a boxed Boolean
 * includeClosed, and flush, clear and evict sit beside the persistence calls.
 */
package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.domain.AdvancedTicketsFilter;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.SurveyData;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;

public interface TicketService {

    public List<Ticket> getTickets();

    public Ticket getTicketById(Integer id);

    public void saveTicket(Ticket ticket, User user);

    /**
     * saveTicket takes the acting User, while saveOnly takes only the Ticket.
     */
    public void saveOnly(Ticket ticket);

    /**
     * this method will save all the tickets provided
     *
     * @param tickets
     * @param user
     */
    public void saveTickets(Collection<Ticket> tickets, User user);

    /**
     * this method will save all the tickets provided that have been created through EmailToTicket
     *
     * @param tickets
     * @param user
     */
    public void saveTicketsForEmailToConfig(Collection<Ticket> tickets, User user);

    public void deleteTicket(Ticket ticket, User user);

    /**
     * deleteTicket takes the acting User; purgeTicket takes no user.
     */
    public void purgeTicket(Ticket ticket);

    /**
     * includeClosed is a boxed Boolean, so callers may pass null; the interface does not say how
     * null is treated.
     */
    public List<Ticket> getTicketsByOwner(User owner, Boolean includeClosed);

    /**
     * Count methods here mix boxed Integer and primitive int results; an Integer result needs a
     * null check before unboxing.
     */
    public Integer getTicketsByOwnerCount(User user);

    public Integer getTicketsByUrgIdCount(Integer urgId);

    public List<Ticket> getTicketsAssignedToByUserId(Integer userId);

    public List<Ticket> getTicketsAssignedToByUserRoleGroup(UserRoleGroup userRoleGroup, Boolean includeClosed);

    public List<Ticket> getAvailableTicketsForUser(User user);

    public List<Ticket> getAllGroupTicketsByGroupId(Integer groupId, Boolean includeClosed);

    public List<Ticket> getFilteredTickets(User user, UserRoleGroup userRoleGroup, Locale locale, String brief, Boolean includeClosed);

    /**
     * Apart from the User, UserRoleGroup, Locale and the boxed Boolean showAll, every filter
     * argument is a String, including the ids and von_dates and bis_dates, so callers turn values
     * into text first.
     */
    public List<Ticket> getFilteredTickets(String ticketStatus, User TechUser, UserRoleGroup UserRoleGroup, Locale locale, String briefType, String filterby, String typeid, String type_id, String grpid, String usrid, String creatid, String von_dates, String bis_dates,Boolean showAll, String sortOrder);

    /**
     * statuses and priorities are Sets, so each value counts once no matter how often the caller
     * added it.
     */
    public List<Ticket> getTicketsByCriteria(Group group, Set<Status> statuses, Set<TicketPriority> priorities, Category category, CategoryOption categoryOption);

    public List<Ticket> getTicketsByAdvancedSearch(AdvancedTicketsFilter advancedTicketsFilter);

    public void flush();

    /**
     * Narrows the lookup by group as well as the id, unlike getTicketByOldTicketId, which takes
     * the id alone.
     */
    public Ticket getTicketByOldTicketIdAndGroupId(Integer id, Integer groupId);

    public void clear();

    public int getTicketCountByGroupId(Integer groupId);

    public int getTicketCountByCatOptId(Integer catOptId);

    public int getTicketCountByStatusId(Integer statusId);

    public int getTicketCountByPriorityId(Integer priorityId);

    public void saveMigrationTicket(Ticket ticket);

    /**
     * Sends a notification email to the current logged in user, the previous ticket assignee (if applicable),
     * the new ticket assignee (if applicable), and the ticket creator.
     *
     * @param ticket   The current ticket
     * @param assignee The current user
     */
    public void sendEmailNotification(Ticket ticket, User assignee, String baseUrl, String oldStatus) throws MessagingException, UnsupportedEncodingException;

    /**
     * Takes the current ticket and an older copy and returns the rendering as a String;
     * createTextComments has the same arguments and returns the plain-text form.
     */
    public String createHTMLComments(Ticket ticket, Ticket oldTicket);

    public String createTextComments(Ticket ticket, Ticket oldTicket);

    public void saveTicketCustomFields(Ticket ticket);

    public List<Ticket> getTicketsByEmailToTicketConfig(EmailToTicketConfig emailToTicketConfig);

    public Ticket getTicketByOldTicketId(Integer integer);

    public List<Ticket> getTicketsByZenAsset(ZenAsset zenAsset);

    public List<Ticket> getTopLevelTicketsByTicketTemplateLaunch(TicketTemplateLaunch ticketTemplateLaunch);

    public List<Ticket> getTicketsByTicketTemplate(TicketTemplate ticketTemplate);

    public TicketHistory getMostRecentTicketHistory(Ticket ticket);

    /**
     * Looks up one CustomFieldValues entry on the ticket by a String key.
     */
    public CustomFieldValues getCustomFieldValue(Ticket ticket, String name);

    /**
     * Takes the ticket plus a String link and returns one SurveyData.
     */
    public SurveyData getSurveyData(Ticket ticket, String link);

    public void initializeAuditList(Ticket ticket);

    /**
     * This count and the one below take the Category or CategoryOption object itself, while the
     * getTicketCount methods above take ids.
     */
    public int getCountByCategory(Category categoryToDelete);

    public int getCountByCategoryOption(CategoryOption catOpt);

    /**
     * evict takes one ticket, while clear takes no argument.
     */
    public void evict(Ticket ticket);

}

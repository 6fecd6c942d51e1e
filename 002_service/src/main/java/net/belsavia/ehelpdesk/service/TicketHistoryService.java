/*
 * Declares TicketHistory handling: building histories from a user, ticket and action, saving them,
 * rendering their comments as HTML or plain text, sending email, and queries by id, ticket and
 * group. Group-wide history comes back as a Hibernate ScrollableResults cursor beside an int
 * count, and flush and clear take no arguments.
 */
package net.belsavia.ehelpdesk.service;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import javax.mail.MessagingException;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;

import org.hibernate.ScrollableResults;

public interface TicketHistoryService {

    public void saveTicketHistory(TicketHistory ticketHistory, User user);

    /**
     * Declares the checked MessagingException and UnsupportedEncodingException, so every caller
     * must catch or rethrow them.
     */
    public void sendEmailNotification(TicketHistory ticketHistory) throws MessagingException, UnsupportedEncodingException;

    public String createTicketHistoryHTMLComments(TicketHistory ticketHistory);
    public String createTicketHistoryTextComments(TicketHistory ticketHistory);

    public TicketHistory getTicketHistoryById(Integer id);

    /**
     * Returns a raw List whose element type is unchecked, unlike the typed overload below that
     * also takes includeUserTimesEntered.
     */
    public List getTicketHistoriesByTicket(Ticket ticket);

    public List<TicketHistory> getTicketHistoriesByTicket(Ticket ticket, boolean includeUserTimesEntered);

    /**
     * Returns a list of events related to the records of the user.
     * @param user
     * @return List
     */
    public List<TicketHistory> getEventTicketHistoriesByUser(User user);

    /**
     * createNewTicketHistory and initializedTicketHistory both build a TicketHistory from a user,
     * a ticket and an int action; only this one takes a Locale.
     */
    public TicketHistory createNewTicketHistory(User creator, Ticket ticket, int action, Locale locale);

    public TicketHistory initializedTicketHistory(User user, Ticket ticket, int historyAction);

    public void saveComments(User user, String description, Ticket ticket);

    /**
     * A Hibernate ScrollableResults holds an open cursor, so the caller iterates it and closes it
     * when done.
     */
    public ScrollableResults getAllTicketHistoryByGroupId(Integer groupId);

    public void flush();

    public void clear();

    public int getHistoryCount(Integer groupId);
}

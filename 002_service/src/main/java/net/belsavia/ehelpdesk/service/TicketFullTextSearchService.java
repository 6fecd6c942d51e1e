/*
 * Declares reindexTickets with an int progress query, and a paged search returning Ticket entities
 * with a count counterpart, both taking the query string and the searching User.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;

public interface TicketFullTextSearchService {
    public void reindexTickets();
    public int getReindexStatusPercent();
    public List<Ticket> search(String queryStr, int start, int length, User searchUser);
    public int searchCount(String queryStr, User searchUser);
}

/*
 * Declares rebuilding the ticket full-text index with a percent progress poll, plus paged searches
 * and a matching count, both scoped to the current user.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;

public interface TicketFullTextSearchDao {
    void reindexTickets();

    int getReindexStatusPercent();
    
    List<Ticket> fullTextSearch(String search, String[] fields, int firstResult, int maxResults, User currentUser);

    int fullTextSearchCount(String search, String[] searchableTicketFields, User currentUser);
}

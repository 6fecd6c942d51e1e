/*
 * Declares the contract for per-user MyTicketTab entries: lookup by id, listing by user, by
 * TicketFilter or in full, single and batch save, and deleteOrDeactivate.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface MyTicketTabService {
    MyTicketTab getById(Integer id);

    List<MyTicketTab> getByUser(User user);

    void save(MyTicketTab myTicketTab);

    void deleteOrDeactivate(MyTicketTab myTicketTab);

    void saveAll(List<MyTicketTab> myTicketTabs);

    /**
     * Returns a tab list for the given user; getOobTabNames below returns tab names as plain
     * Strings.
     */
    List<MyTicketTab> initializeTabs(User currentUser);

    List<MyTicketTab> getByTicketFilter(TicketFilter ticketFilter);

    List<String> getOobTabNames();

    List<MyTicketTab> getAllTabs();

    /**
     * Takes a list of tabs and returns a list whose names are translated by locale.
     */
    List<MyTicketTab> translateTabNamesByLocale(List<MyTicketTab> myTicketTabs);

}

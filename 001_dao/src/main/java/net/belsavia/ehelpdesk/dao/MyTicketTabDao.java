/*
 * Declares persistence for MyTicketTab entries. Tabs can be looked up by id, by User, as all tabs,
 * or by TicketFilter. Save works on one tab or on a whole list.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface MyTicketTabDao {
  public MyTicketTab getById(Integer id);

  public List<MyTicketTab> getByUser(User user);

  public List<MyTicketTab> getAllTabs();

  public void save(MyTicketTab myTicketTab);

  public void delete(MyTicketTab myTicketTab);

  public void saveAll(List<MyTicketTab> list);

  /**
   * Lets callers find the tabs that reference a given TicketFilter.
   */
  public List<MyTicketTab> getByTicketFilter(TicketFilter filter);
}

/*
 * Declares Report persistence. Reports can be looked up by id, by User, by TicketFilter, or as a
 * public list minus a given User. It also declares an int usage count, save, delete and flush.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Report;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface ReportDao {
    public Report getById(Integer id);
    public List<Report> getByUser(User user);
    public List<Report> getPublicMinusUser(User user);
    public void delete(Report report);
    public void flush();
    public void save(Report report);
    public int getUsageCount(Report report);
    List<Report> getByTicketFilter(TicketFilter filter);
}

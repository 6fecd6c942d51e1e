/*
 * Declares the report operations: lookup, listing, save, delete and flush of Report entities, a
 * usage count, and generation calls that return a filled JasperReports JasperPrint. The
 * five-argument generateReport and generateReportByDate each have a prepare method with the same
 * arguments that returns a List<Ticket> instead of a print.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Report;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.sf.jasperreports.engine.JasperPrint;

public interface ReportService {
    public Report getById(Integer id);
    public List<Report> getByUser(User user);
    public List<Report> getPublicMinusUser(User user);
    public void delete(Report report);
    public void flush();
    public void save(Report report);
    public int getUsageCount(Report report);
    public List<Report> getByTicketFilter(TicketFilter ticketFilter);
    public JasperPrint generateReport(Report report, User user, String format);
    /**
     * ticketTicketFilterId is a primitive int and can never be null, while groupId is a boxed
     * Integer that callers may pass as null.
     */
    public JasperPrint generateReport(Report report, User user, String format,int ticketTicketFilterId, Integer groupId);
    public JasperPrint generateReportByDate(Report report, User user, String format, int dateRange);
    public List<Ticket> prepareReportTickets(Report report, User user, String format,int ticketFilterId,Integer groupId);
    public List<Ticket> prepareReportByDateTickets(Report report, User user, String format,int dateRange);
}

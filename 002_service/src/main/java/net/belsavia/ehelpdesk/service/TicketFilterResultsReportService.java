/*
 * Declares one export call for a filter and its tickets, with output chosen by a reportType
 * string.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface TicketFilterResultsReportService {
    /**
     * Interface fields are implicitly public static final; reportType below is a plain String, so
     * nothing in the types limits it to these two values.
     */
    public static final String PDF = "pdf";
    public static final String XLS = "xls";

    public void generateTicketFilterResults(TicketFilter ticketFilter, List<Ticket> tickets, String absPathAndFilename, String reportType);
}

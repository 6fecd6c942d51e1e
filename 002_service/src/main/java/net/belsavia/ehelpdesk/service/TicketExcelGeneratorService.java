/*
 * Declares Excel generation from a TicketFilter and its tickets, either to a path string or into a
 * caller-supplied Apache POI HSSFWorkbook, which is the .xls format.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface TicketExcelGeneratorService {

    void generateExcel(TicketFilter ticketFilter, List<Ticket> tickets, String absolutePathAndFilename) throws Exception;

    /**
     * This overload takes a Locale and declares no checked exception, while the path-based
     * overload declares Exception.
     */
    void generateExcel(TicketFilter ticketFilter, List<Ticket> tickets, HSSFWorkbook workbook, Locale locale);
}

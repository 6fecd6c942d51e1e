/*
 * Sends a ticket filter's results to the PDF or Excel generator chosen by the format string, with
 * both generators injected through setters.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public class TicketFilterResultsReportServiceImpl implements TicketFilterResultsReportService{

    private TicketPdfGeneratorService pdfGeneratorService;

    private TicketExcelGeneratorService excelGeneratorService;

    @Override
    public void generateTicketFilterResults(TicketFilter ticketFilter, List<Ticket> tickets, String format, String filename) {

           // Only the exact, case-sensitive values "pdf" and "xls" produce output; any other
           // format, including null, returns without doing anything. Generator exceptions are
           // rethrown wrapped in RuntimeException.
           try {
               if("pdf".equals(format)){
                   pdfGeneratorService.generatePdf(ticketFilter, tickets, filename);
                } else if("xls".equals(format)){
                   excelGeneratorService.generateExcel(ticketFilter, tickets, filename);
                }
           } catch (Exception e) {
               throw new RuntimeException(e);
           }
    }

    public void setPdfGeneratorService(TicketPdfGeneratorService pdfGeneratorService) {
        this.pdfGeneratorService = pdfGeneratorService;
    }

    public void setExcelGeneratorService(TicketExcelGeneratorService excelGeneratorService) {
        this.excelGeneratorService = excelGeneratorService;
    }
}

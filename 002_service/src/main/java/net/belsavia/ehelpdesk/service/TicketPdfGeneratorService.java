/*
 * Declares PDF output for a TicketFilter and its tickets, either into an iText Document and
 * PdfWriter the caller supplies or to a path string.
 */
package net.belsavia.ehelpdesk.service;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.util.List;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

public interface TicketPdfGeneratorService {

    /**
     * This overload takes a Locale and the path overload does not; both declare Exception.
     */
    void generatePdf(Document pdfDocument, PdfWriter pdfWriter, TicketFilter ticketFilter, List<Ticket> ticketList, Locale locale) throws Exception;

    void generatePdf(TicketFilter ticketFilter, List<Ticket> tickets, String absolutePathAndFilename) throws Exception;
}

/*
 * Declares rendering a list of users into a caller-supplied iText Document and PdfWriter for a
 * locale; it may throw any exception, so callers must handle Exception.
 */
package net.belsavia.ehelpdesk.service;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import java.util.List;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.User;

public interface UserPdfGeneratorService {
    void generatePdf(Document document, PdfWriter pdfWriter, Locale locale, List<User> users) throws Exception;
}

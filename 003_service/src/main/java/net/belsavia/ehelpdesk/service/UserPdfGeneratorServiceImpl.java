/*
 * Renders a list of users into an iText PDF: a logo, a two-column summary of export time and user
 * count, then an eight-column table with one row per user. generatePdf drives the sequence and
 * adds each piece to the caller's Document in order. The nested page-event helper stamps a "page N
 * of M" footer on every page. The total M is a shared template drawn blank on each page and filled
 * in when the document closes, so the helper's font, canvas and template must exist before the
 * first page ends.
 */
package net.belsavia.ehelpdesk.service;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.context.support.MessageSourceAccessor;

public class UserPdfGeneratorServiceImpl extends ApplicationObjectSupport implements UserPdfGeneratorService {

    /**
     * Shared by every header, summary and data cell: 10-point italic black Helvetica.
     */
    private final static Font DEFAULT_FONT = new Font(Font.HELVETICA, 10, Font.ITALIC, Color.black);

	/**
	 * Footer offset in points: the text starts 32 from the left edge and sits 32 / 2 = 16 above
	 * the bottom.
	 */
	private static final int MARGIN = 32;

	// Logger
	private final Log log = LogFactory.getLog(UserPdfGeneratorServiceImpl.class);

	private UserService userService;
    
	/**
	 * Classpath location of the bundled logo, read by getDefaultLogo.
	 */
	private static final String LOGO_PATH = "net/belsavia/ehelpdesk/logo/logo.png";
    private LogoService logoService;

    /**
     * Adds content to the caller's Document but does not close it, so the footer total is written
     * only when the caller closes the document. Role names and the export date-time are both
     * rendered for the given locale.
     */
    public void generatePdf(Document document, PdfWriter writer, Locale locale,
                              List<User> users) throws Exception{
    	
		MyPageEvents events = new MyPageEvents(getMessageSourceAccessor());
		writer.setPageEvent(events);

		// Called directly so that bf, cb and template are set before any page ends; onEndPage
		// dereferences all three and would throw if they were still null.
		events.onOpenDocument(writer, document);
        // The classpath logo stream is handed to the logo service, which decides which image is
        // returned and added at the top of the first page.
        Image logo = logoService.getLogo(getDefaultLogo());
        document.add(logo);
        document.add(new Paragraph(" "));
        
        // MEDIUM date with SHORT time, used for the export stamp in the summary table.
        DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT, locale);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT,
                locale);
        
        // Build Header table
        buildSummaryTable(document, users.size(), dateTimeFormat);
        
        // Build User Table
    	build(document, users, locale);

    }
    
	/**
	 * Adds one grey, centred heading cell per column. The eight labels are fixed English text, and
	 * their order must match the details array filled in build.
	 */
	private void buildColHeader(Document document, PdfPTable table) {

		String[] cols = { "ID", "Last Name", "First Name", "Email", "Username",
				"Status", "Roles", "Groups" };
		PdfPCell cell;
		for (String col : cols) {
			cell = new PdfPCell(new Phrase(col, DEFAULT_FONT));
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setGrayFill(0.7f);
			table.addCell(cell);
		}
		
	}

	/**
	 * Fills a full-width table with one row per user. Each row is exactly eight cells, so rows
	 * stay aligned with the header.
	 */
	private void build(Document document, List<User> users, Locale locale) throws DocumentException {

		String[] details;

		Integer colCount = 8;
		
		PdfPTable table = new PdfPTable(colCount);
		table.setWidthPercentage(100f);
		// Relative widths that sum to 100, so each value reads as a percentage of the table width.
		// The array length must equal colCount, or setWidths throws.
		table.setWidths(new float[] { 5f, 15f, 15f, 15f, 15f, 5f, 10f, 20f });
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		// Default-cell settings apply only to cells added from plain content. The header and data
		// cells here are built as PdfPCell objects and keep their own defaults.
		table.getDefaultCell().setBorderWidth(1);
		table.getDefaultCell().setBorderColor(Color.black);
		table.getDefaultCell().setPadding(4);
		table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
		table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
		
		buildColHeader(document, table);

		for (User u : users) {
			details = new String[colCount];
			details[0] = u.getId().toString();
			details[1] = u.getLastName();
			details[2] = u.getFirstName();
			details[3] = u.getEmail();
			details[4] = u.getLoginId();
			details[5] = u.isActive() ? "Active" : "Inactive";
			details[6] = "";
			details[7] = "";
			
			// Each role key is translated through the message source and joined with ", ". For
			// keys A and B the loop builds "A, B, ", and the trim below drops the last two
			// characters to give "A, B". A user with no roles keeps an empty string.
			String role = "";
			for(String r : u.getRoles()) {
				role += getMessageSourceAccessor().getMessage(r, locale) + ", ";
			}
			if(role.length() > 0) role = role.substring(0, role.length()-2);
			details[6] = role;
			// Group names are joined the same way, without translation.
			String group = "";
			for(Group g : u.getGroups()) {
				group += g.getName() + ", ";
			}
			if(group.length() > 0) group = group.substring(0, group.length()-2);
			details[7] = group;
			
			for (String d : details) {
				PdfPCell cell = new PdfPCell(new Phrase(d, DEFAULT_FONT));
				table.addCell(cell);
			}
		}
		
		document.add(table);
		document.add(new Paragraph(" "));
	}
	
    /**
     * Reads the logo from the classpath; getResourceAsStream yields null if the resource is
     * absent.
     */
    private InputStream getDefaultLogo() {
        return this.getClass().getClassLoader().getResourceAsStream(LOGO_PATH);
	}

	/**
	 * Builds a half-width two-column table. A grey heading spans both columns, followed by
	 * label/value rows for the export time (now, formatted by df) and the user count.
	 */
	private void buildSummaryTable(Document document, Integer count,
			DateFormat df) throws DocumentException {
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(50f);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        table.getDefaultCell().setBorderWidth(1);
        table.getDefaultCell().setBorderColor(Color.black);
        table.getDefaultCell().setPadding(4);
        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        
        PdfPCell cell = new PdfPCell(new Phrase(getMessageSourceAccessor().getMessage("userManagement.summary"), DEFAULT_FONT));
        cell.setColspan(2);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setGrayFill(0.7f);
		table.addCell(cell);
		
		cell = new PdfPCell(new Phrase(getMessageSourceAccessor().getMessage("userManagement.dateExported"), DEFAULT_FONT));
        table.addCell(cell);
		cell = new PdfPCell(new Phrase(df.format(new Date()), DEFAULT_FONT));
        table.addCell(cell);
        
		cell = new PdfPCell(new Phrase(getMessageSourceAccessor().getMessage("userManagement.count"), DEFAULT_FONT));
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.valueOf(count), DEFAULT_FONT));
        table.addCell(cell);

        document.add(table);
        document.add(new Paragraph(" "));
	}
	
	/**
	 * Footer writer registered on the PdfWriter. It keeps the base font, the writer's direct
	 * content and the page-total template between callbacks.
	 */
	private static class MyPageEvents extends PdfPageEventHelper {

		private MessageSourceAccessor messageSourceAccessor;
		private PdfContentByte cb;
		private PdfTemplate template;
		private BaseFont bf = null;

		public MyPageEvents(MessageSourceAccessor messageSourceAccessor) {
			this.messageSourceAccessor = messageSourceAccessor;
		}

		/**
		 * Creates a Template which will be used to reference what total page
		 * count is
		 * 
		 * @see com.lowagie.text.pdf.PdfPageEventHelper#onOpenDocument(com.lowagie.text.pdf.PdfWriter,
		 *      com.lowagie.text.Document)
		 */
		public void onOpenDocument(PdfWriter writer, Document document) {
			try {
				bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI,
						false);
				cb = writer.getDirectContent();
				template = cb.createTemplate(50, 50);
			} catch (DocumentException de) {
				de.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		/**
		 * Writes the page number on each page and the Page X of at the the
		 * bottom of the page.
		 * 
		 * @see com.lowagie.text.pdf.PdfPageEventHelper#onEndPage(com.lowagie.text.pdf.PdfWriter,
		 *      com.lowagie.text.Document)
		 */
		public void onEndPage(PdfWriter writer, Document document) {
			int pageN = writer.getPageNumber();
			String text = messageSourceAccessor.getMessage("page", "page") + " " + pageN + " "
						+ messageSourceAccessor.getMessage("of","of") + " ";
			// The width of "page N of " at 8 points fixes where the total must start. The template
			// goes right after it, at x = MARGIN + len, on the same baseline y = 16.
			float len = bf.getWidthPoint(text, 8);
			
			cb.beginText();
			cb.setFontAndSize(bf, 8);
			cb.setTextMatrix(MARGIN, MARGIN / 2);
			cb.showText(text);
			cb.endText();
			
			// The same template is drawn on every page, so writing into it once at close updates
			// every footer.
			cb.addTemplate(template, MARGIN + len, MARGIN / 2);
			
			cb.beginText();
			cb.setFontAndSize(bf, 8);
			cb.endText();
		}

		/**
		 * Fills out the total numbers for the page when the document has been
		 * closed.
		 * 
		 * @see com.lowagie.text.pdf.PdfPageEventHelper#onCloseDocument(com.lowagie.text.pdf.PdfWriter,
		 *      com.lowagie.text.Document)
		 */
		public void onCloseDocument(PdfWriter writer, Document document) {
			template.beginText();
			template.setFontAndSize(bf, 8);
			// The writer's counter has already moved past the last page when the document closes,
			// so one is subtracted: after three pages it reads 4 and every footer shows 3.
			template.showText(String.valueOf(writer.getPageNumber() - 1));
			template.endText();
		}
	}

    public void setUserService(UserService userService) {
        this.userService = userService;
    }
    
    /**
     * Must be set before generatePdf runs, because generatePdf calls the logo service
     * unconditionally.
     */
    public void setLogoService(LogoService logoService) {
		this.logoService = logoService;
	}

}

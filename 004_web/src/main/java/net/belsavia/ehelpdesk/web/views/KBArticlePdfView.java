/*
 * Renders a knowledge base article from the model entry "article" into a PDF in this order: logo,
 * article number, subject, problem, resolution and last-modified date, with a blank line after
 * each part. Labels come from the view's message source. The problem and resolution HTML go
 * through parseImageFromHtmlData, which either parses the markup directly or, when it holds image
 * data, writes its plain text and then the decoded images. A local images list holds one
 * section's images at a time and is cleared after each section. Attachment images are deleted once
 * the whole document has been written.
 */
package net.belsavia.ehelpdesk.web.views;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.web.domain.Image;
import net.belsavia.ehelpdesk.web.utils.FileAttachmentUtil;
import net.belsavia.ehelpdesk.web.utils.ImageParserUtil;

import org.apache.commons.codec.binary.Base64;
import org.jsoup.Jsoup;
import org.springframework.stereotype.Component;

@Component
public class KBArticlePdfView extends BasePdfView {

    private static final Color BLK = Color.black;
    private static final       Font HDR_BOLD_FONT = new Font(Font.HELVETICA, 12f, Font.BOLD, BLK);
    private static final       Font SECTION_FONT = new Font(Font.HELVETICA, 12f, Font.BOLD, BLK);
    private final static Font TITLE_FONT_ITALIC = new Font(Font.HELVETICA, 18, Font.ITALIC, new Color(153,153,153));
    private final static Font TITLE_FONT_BOLD = new Font(Font.HELVETICA, 18, Font.BOLD, new Color(204,51, 0));

    protected void buildPdfDocument(Map map, Document document, PdfWriter pdfWriter, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        KnowledgeBase knowledgeBase = (KnowledgeBase) map.get("article");
        // A missing article stops rendering with an exception instead of producing an empty PDF.
        if(knowledgeBase == null) {
            throw new RuntimeException("Knowledgebase cannot be null for KBArticleView");
        }
        try {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            com.lowagie.text.Image logo = getLogoImage(httpServletRequest);
            document.add(logo);

            Paragraph article = new Paragraph();
            Integer kbid= knowledgeBase.getId();
            // Concatenating with "" turns a null id into the text "null" instead of throwing.
            String knowledgebaseid= "" + kbid;
            Phrase ph1 = new Phrase(this.getMessageSourceAccessor().getMessage("kb.articleNumber") + " " + knowledgebaseid,  HDR_BOLD_FONT);
            Paragraph p1 = new Paragraph(ph1);
            article.add(p1);
            document.add(article);
            startNewLine(document);

            document.add(new Paragraph(new Phrase(getMessageSourceAccessor().getMessage("kb.subject"), SECTION_FONT)));

            document.add(new Paragraph(new Phrase(knowledgeBase.getSubject())));
            startNewLine(document);

            document.add(new Phrase(getMessageSourceAccessor().getMessage("kb.problem"), SECTION_FONT));
            // Each section gets its own HTMLWorker, and both write into the same document.
            HTMLWorker htmlWorkerKbProblem = new HTMLWorker(document);
            parseImageFromHtmlData(document, knowledgeBase.getProblem(), htmlWorkerKbProblem);
            startNewLine(document);

            document.add(new Phrase(getMessageSourceAccessor().getMessage("kb.resolution"), SECTION_FONT));
            HTMLWorker htmlWorkerKbSolution = new HTMLWorker(document);
            parseImageFromHtmlData(document, knowledgeBase.getResolution(), htmlWorkerKbSolution);
            startNewLine(document);

			Paragraph lastModDate = new Paragraph();
            Date modDate = knowledgeBase.getModifiedDate();
            // With a null modified date the label is followed by ": " and a single space, so no date
            // is shown.
            String date = modDate != null ? df.format(modDate) : " ";
            Phrase ph2 = new Phrase(this.getMessageSourceAccessor().getMessage("kb.lastModified") + ": "+date,  HDR_BOLD_FONT);
            Paragraph p2 = new Paragraph(ph2);
            lastModDate.add(p2);
            document.add(lastModDate);
            startNewLine(document);
        } finally {
            // This runs after every section has been added, and also when any earlier add throws.
            FileAttachmentUtil.deleteAllImages();
        }
    }

    /**
     * A paragraph holding one space is used as a blank line between sections.
     */
    private void startNewLine(Document document) throws DocumentException {
        document.add(new Paragraph(" "));
    }

    /**
     * When the HTML contains image data, its formatting is dropped and all images are appended
     * after the text, so they lose their place within it. Otherwise the full HTML is parsed with
     * its markup.
     */
    private void parseImageFromHtmlData(Document document, String kbData, HTMLWorker htmlWorker) throws IOException, DocumentException {
        List<Image> images = null;
        if (ImageParserUtil.hasImageDataFrom(kbData)) {
            images = ImageParserUtil.createListOfImageBeans(kbData);
            startNewLine(document);
            addTextBeforeImages(kbData, htmlWorker);
            for (Image imageBean : images) {
                // Each bean carries Base64 text, and iText detects the image format from the
                // decoded bytes.
                com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(
                        Base64.decodeBase64(imageBean.getBase64Content())
                );
                document.add(image);
            }
        } else {
            htmlWorker.parse(new StringReader(kbData));
        }
        // The list starts null and is only assigned by a section that has images, so it must be
        // checked before clearing.
        if(images != null)
            images.clear();
    }

    // Writes only the plain text of the HTML; embedded images are added separately
    private void addTextBeforeImages(String kbData, HTMLWorker htmlWorker) throws IOException {
        // Jsoup's text() strips the tags and collapses whitespace, so line breaks and lists become
        // one run of text.
        htmlWorker.parse(new StringReader(Jsoup.parse(kbData).text()));
    }
}

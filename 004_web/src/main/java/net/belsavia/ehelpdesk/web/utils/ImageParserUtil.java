/*
 * Pulls inline data-URI images out of HTML content into Image beans, saving each one to disk
 * through FileAttachmentUtil. It also strips the document wrapper tags from HTML headed for the
 * PDF.
 */
package net.belsavia.ehelpdesk.web.utils;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.web.domain.Image;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ImageParserUtil {
    /**
     * Only a plain substring test: any "<img" counts, whether or not it carries base64 data. A
     * null argument throws NullPointerException.
     */
    public static boolean hasImageDataFrom(String base64ImageContent) {
        return base64ImageContent.contains("<img");
    }

    public static List<Image> createListOfImageBeans(String htmlContent) {
        List<Image> images = new ArrayList<>();

        Document pdfData = Jsoup.parse(htmlContent);
        Elements imgs = pdfData.select("img[src]");

        for (int ctr = 0; ctr < imgs.size(); ctr++) {
            Image image = new Image();
            Element img = imgs.get(ctr);
            // Each src must contain "base64,", because the part after it is taken as the content.
            // A normal URL has no second element, so data[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] data = img.attr("src").split("base64,");
            image.setBase64Content(data[1]);
            // A missing data-filename attribute gives "", which FileAttachmentUtil rejects, so the
            // bean keeps an empty name.
            image.setFileName(img.attr("data-filename"));
            image.setDimension(img.attr("style"));
            image.setAdded(false);
            // Saving replaces the bean's file name with the written path on success, or leaves the
            // original name on failure.
            saveImageTemporarily(image);
            images.add(image);
        }

        return images;
    }

    private static void saveImageTemporarily(Image image) {
        image.setFileName(FileAttachmentUtil.createImageLocally(image.getFileName(), image.getBase64Content()));
    }

    /**
     * Removes only these exact literal tags. A tag with attributes or different spacing, such as
     * "<body class=x>", stays in place.
     */
    public static String extractOnlyPdfHtmlTags(String htmlData) {
        return htmlData.replaceAll("<html>", "")
                .replaceAll("<head></head>", "")
                .replaceAll("<body>", "")
                .replaceAll("</body>", "")
                .replaceAll("</html>", "");
    }
}

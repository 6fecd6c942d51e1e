/*
 * Streams an attachment's stored bytes to an HTTP response as a download, or answers 404 with no
 * body when no bytes are stored.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.Attachment;

import org.apache.commons.lang.StringUtils;

public class AttachmentUtil {

    public static void writeAttachmentToResponse(Attachment attachment, HttpServletResponse response) throws IOException {
        byte[] fileData = attachment.getFileData();
        if (fileData == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // Null or empty names become "attachment". Quotes are stripped from the plain filename,
        // and filename* percent-encodes the name, so "a b.pdf" becomes a%20b.pdf rather than
        // URLEncoder's a+b.pdf.
        String fileName = StringUtils.defaultIfEmpty(attachment.getFileName(), "attachment");
        response.setContentType(StringUtils.defaultIfEmpty(attachment.getContentType(), "application/octet-stream"));
        // filename* keeps names outside ISO-8859-1 intact
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName.replace("\"", "") + "\"; filename*=UTF-8''"
                + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        // The length comes from the byte count, and flushBuffer after the write commits the
        // response.
        response.setContentLength(fileData.length);
        response.getOutputStream().write(fileData);
        response.flushBuffer();
    }
}

/*
 * Serves the uploaded site logo at GET /customsitelogo. The attachment id is read from the
 * siteLogoAttachId property, and the attachment's bytes are written out with its content type.
 * Conditional GET is supported through If-Modified-Since, which gets a 304 when the stored copy is
 * not newer. When no id is set or no attachment exists, the response is 404.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/customsitelogo")
public class CustomSiteLogoController {
    private final Log log = LogFactory.getLog(getClass());

    @Autowired
    private PropertiesService propertiesService;
    @Autowired
    private AttachmentService attachmentService;

    @RequestMapping(method = RequestMethod.GET)
    public void index(HttpServletRequest request, HttpServletResponse response) {
        boolean customImage = false;

        String siteLogoAttachId = propertiesService.getPropertiesValueByName("siteLogoAttachId");

        if(StringUtils.isNotBlank(siteLogoAttachId)) {
            // A non-numeric property value makes parseInt throw NumberFormatException out of the
            // handler.
            Integer attachmentId = Integer.parseInt(siteLogoAttachId);
            Attachment attachment = attachmentService.getById(attachmentId);

            if(attachment != null) {
                customImage = true;

                try {
                    boolean fromCache = false;

                    // getDateHeader returns -1 when the header is absent, which skips the cache
                    // check.
                    long ifModSinceHeader = request.getDateHeader("If-Modified-Since");
                    if(ifModSinceHeader > -1) {
                        Date ifModifiedSinceDate = new Date(ifModSinceHeader);
                        // Compared in whole seconds because HTTP dates carry no milliseconds: a
                        // logo modified at 1000500 ms and a header of 1000000 ms both give 1000,
                        // so a 304 is sent.
                        if(attachment.getLastModifiedDate().getTime() / 1000 <= ifModifiedSinceDate.getTime() / 1000) {
                            fromCache = true;
                            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                        }
                    }

                    if (!fromCache) {
                        response.setContentType(attachment.getContentType());
                        response.setContentLength(attachment.getFileData().length);
                        response.setDateHeader("Last-Modified", attachment.getLastModifiedDate().getTime());
                        // no-cache with max-age=0 makes the browser revalidate every time, which
                        // leads into the If-Modified-Since branch above.
                        response.setHeader("Cache-Control", "private, max-age=0, no-cache");
                        IOUtils.copy(new ByteArrayInputStream(attachment.getFileData()), response.getOutputStream());
                    }
                } catch (IOException e) {
                    log.error("error writing to response", e);
                    throw new RuntimeException(e);
                }

            }
        }

        // Reached only when no attachment was found; a 304 answer leaves customImage true.
        if(!customImage) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}

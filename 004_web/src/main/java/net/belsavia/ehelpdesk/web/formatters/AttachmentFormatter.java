/*
 * Formatter for Attachment fields that represents an attachment by its id and resolves an id back
 * to the attachment through AttachmentService.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.service.AttachmentService;

import org.codehaus.plexus.util.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class AttachmentFormatter implements Formatter<Attachment> {
    @Autowired
    private AttachmentService attachmentService;

    @Override
    public Attachment parse(String id, Locale locale) throws ParseException {
        // The blank check here comes from the plexus StringUtils rather than commons-lang.
        // parseInt then needs plain digits, so "9" loads id 9 and "x9" throws
        // NumberFormatException.
        if (StringUtils.isNotBlank(id)) {
            return attachmentService.getById(Integer.parseInt(id));
        }
        return null;
    }

    @Override
    public String print(Attachment a, Locale locale) {
        // Null prints as "", which parse maps back to null.
        return a == null ? "" : a.getId().toString();
    }
}

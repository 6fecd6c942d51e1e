/*
 * Turns a TicketResolution id string into the resolution returned by the autowired service, and
 * prints a resolution as its id, so Spring can bind resolution references in forms.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.TicketResolution;
import net.belsavia.ehelpdesk.service.TicketResolutionService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class TicketResolutionFormatter implements Formatter<TicketResolution> {
    @Autowired
    private TicketResolutionService ticketResolutionService;

    public TicketResolution parse(String text, Locale locale) throws ParseException {
        TicketResolution ticketResolution = null;
        if (StringUtils.isNotBlank(text)) {
            // For the text "42" this parses Integer 42 and passes it to getResolutionById;
            // whatever that call returns, including null, is returned unchanged.
            Integer id = Integer.valueOf(text);
            ticketResolution = ticketResolutionService.getResolutionById(id);
        }
        return ticketResolution;
    }

    public String print(TicketResolution object, Locale locale) {
        return object == null ? "" : object.getId().toString();
    }
}

/*
 * Converts a TicketFilter id string into the filter fetched from the autowired service, and prints
 * a filter as its id, for Spring form binding.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.TicketFilterService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class TicketFilterFormatter implements Formatter<TicketFilter> {
    @Autowired
    private TicketFilterService ticketFilterService;

    public TicketFilter parse(String text, Locale locale) throws ParseException {
        TicketFilter ticketFilter = null;
        if (StringUtils.isNotBlank(text)) {
            Integer id = Integer.valueOf(text);
            ticketFilter = ticketFilterService.getById(id);
        }
        return ticketFilter;
    }

    /**
     * A null filter prints as an empty string, which parse maps back to null, so an unset filter
     * survives the round trip.
     */
    public String print(TicketFilter object, Locale locale) {
        return object == null ? "" : object.getId().toString();
    }
}

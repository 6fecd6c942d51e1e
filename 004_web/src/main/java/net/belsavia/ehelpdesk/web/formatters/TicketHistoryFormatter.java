/*
 * Maps between TicketHistory entries and the text of their ids during Spring binding: parse
 * fetches the entry by id through the autowired service, and print writes the id.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.service.TicketHistoryService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class TicketHistoryFormatter implements Formatter<TicketHistory> {
    @Autowired
    private TicketHistoryService ticketHistoryService;

    public TicketHistory parse(String text, Locale locale) throws ParseException {
        // This starts as null and is replaced only when the text is non-blank, so blank input
        // returns null without calling the service.
        TicketHistory ticketHistory = null;
        if (StringUtils.isNotBlank(text)){
            Integer id = Integer.valueOf(text);
            ticketHistory = ticketHistoryService.getTicketHistoryById(id);
        }
        return ticketHistory;
    }

    public String print(TicketHistory object, Locale locale) {
        return object == null ? "" : object.getId().toString();
    }
}

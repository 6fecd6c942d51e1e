/*
 * Turns submitted priority id text into a TicketPriority by calling getPriorityById on
 * TicketPriorityService.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.service.TicketPriorityService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class TicketPriorityConverter implements Converter<String, TicketPriority> {

    @Autowired
    private TicketPriorityService ticketPriorityService;

    @Override
    public TicketPriority convert(String id) {
        // A null or whitespace-only value binds null; text that Integer.valueOf cannot parse
        // throws NumberFormatException.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return ticketPriorityService.getPriorityById(Integer.valueOf(id));
    }
}

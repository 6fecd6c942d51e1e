/*
 * Spring converter that loads a Ticket by its numeric id text through TicketService.
 */
package net.belsavia.ehelpdesk.web.converters;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.service.TicketService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;

public class TicketConverter implements Converter<String, Ticket> {

    @Autowired
    private TicketService ticketService;

    @Override
    public Ticket convert(String id) {
        // Null or blank text converts to null without a lookup; non-numeric text throws
        // NumberFormatException at the parse below.
        if (StringUtils.isBlank(id)) {
            return null;
        }
        return ticketService.getTicketById(Integer.valueOf(id));
    }
}

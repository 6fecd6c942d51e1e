/*
 * Property editor that converts between a TicketFilter and its id as text, loading filters through
 * TicketFilterService.
 */
package net.belsavia.ehelpdesk.web.propertyeditors;

import java.beans.PropertyEditorSupport;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.TicketFilterService;

import org.apache.commons.lang.StringUtils;

public class TicketFilterEditor extends PropertyEditorSupport {

    private TicketFilterService ticketFilterService;

    public TicketFilterEditor(TicketFilterService ticketFilterService) {
        this.ticketFilterService = ticketFilterService;
    }

    public void setAsText(String s) throws IllegalArgumentException {
        // Null, empty or whitespace-only text clears the value; anything else is parsed as an
        // integer id, throwing NumberFormatException if that fails.
        if (StringUtils.isNotBlank(s))
            this.setValue(ticketFilterService.getById(Integer.valueOf(s)));
        else
            this.setValue(null);
    }

    public String getAsText() {
        TicketFilter ticketFilter = (TicketFilter) this.getValue();
        // Empty string for no filter, otherwise the id, such as "42".
        return ticketFilter != null ? ticketFilter.getId().toString() : "";
    }
}

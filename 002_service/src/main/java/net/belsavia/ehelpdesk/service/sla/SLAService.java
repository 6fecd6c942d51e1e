/*
 * Declares an SLA check on a ticket and a lookup of its response-time date.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.Date;

import net.belsavia.ehelpdesk.domain.Ticket;

public interface SLAService {

    void checkSLA(Ticket ticket, boolean holdChanged);

    Date getResponseTimeDate(Ticket src);
}

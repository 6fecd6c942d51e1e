/*
 * Declares one calculation of elapsed business minutes between two dates for a ticket under a
 * business-hours calendar, excluding holds.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.Date;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;

public interface SLATimeService {

    int getElapsedBusinessTimeExcludingHoldsInMins(Ticket ticket, Date startDate, Date endDate, BusinessHoursCalendar businessHoursCalendar);
}

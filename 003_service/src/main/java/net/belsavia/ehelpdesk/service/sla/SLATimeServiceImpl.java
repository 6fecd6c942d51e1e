/*
 * Counts business minutes between two instants for a ticket while leaving out stretches spent in a
 * status flagged as pausing the SLA. Raw business time comes from the business-hours service for
 * the given calendar; paused stretches are rebuilt from the ticket's status history and their
 * business time is subtracted.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketStatusHistory;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.service.TicketStatusHistoryService;

public class SLATimeServiceImpl implements SLATimeService {

    private BusinessHoursService businessHoursService;
    private TicketStatusHistoryService ticketStatusHistoryService;

    public int getElapsedBusinessTimeExcludingHoldsInMins(Ticket ticket, Date start, Date end, BusinessHoursCalendar businessHoursCalendar) {

        //take current business hours calendar, subtract calcDelta on the pause/restart pairs.
        int delta =  calcDelta(start, end, businessHoursCalendar);

        // History is walked in the order findByTicket returns it, so the segments come out right
        // only if that order is chronological.
        List<TicketStatusHistory> ticketStatusHistories = ticketStatusHistoryService.findByTicket(ticket);
        List<SlaPausedSegment> pausedSegments = new ArrayList<SlaPausedSegment>();
        SlaPausedSegment pausedSegment = null;

        for (TicketStatusHistory ticketStatusHistory : ticketStatusHistories) {
            Status status = ticketStatusHistory.getStatus();
            if (status != null && status.getSlaPaused()) {
                // Consecutive paused statuses extend one segment: only the first sets the start,
                // and the next non-paused entry, or one with no status, closes it.
                if(pausedSegment == null) {
                    pausedSegment = new SlaPausedSegment();
                    pausedSegment.start = ticketStatusHistory.getChangedDate();
                }
            } else {
                if (pausedSegment != null) {
                    pausedSegment.end = ticketStatusHistory.getChangedDate();
                    pausedSegments.add(pausedSegment);
                    pausedSegment = null;
                }
            }
        }

        // A ticket still paused at the end of its history has that segment closed at the current
        // time.
        if (pausedSegment != null) {
            pausedSegment.end = new Date();
            pausedSegments.add(pausedSegment);
        }

        for (SlaPausedSegment segment : pausedSegments) {
            // Segments starting at or after end add nothing, and one running past end is cut at
            // end; with start 9:00 and end 12:00 all in business hours giving 180, a pause from
            // 11:30 to 13:00 removes 30, leaving 150.
            if (!segment.start.before(end)) continue;
            int segmentDelta = calcDelta(segment.start, segment.end.after(end) ? end : segment.end, businessHoursCalendar);
            delta -= segmentDelta;
        }

        return delta;
    }

    private int calcDelta(Date startDate, Date endDate, BusinessHoursCalendar bhcalendar) {
        // Both dates go into Calendar instances for the default time zone and locale before the
        // business-hours service measures them.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        return businessHoursService.getElapsedBusinessTimeInMins(startCal, endCal, bhcalendar);
    }

    public BusinessHoursService getBusinessHoursService() {
        return businessHoursService;
    }

    public void setBusinessHoursService(BusinessHoursService businessHoursService) {
        this.businessHoursService = businessHoursService;
    }

    public TicketStatusHistoryService getTicketStatusHistoryService() {
        return ticketStatusHistoryService;
    }

    public void setTicketStatusHistoryService(TicketStatusHistoryService ticketStatusHistoryService) {
        this.ticketStatusHistoryService = ticketStatusHistoryService;
    }
}

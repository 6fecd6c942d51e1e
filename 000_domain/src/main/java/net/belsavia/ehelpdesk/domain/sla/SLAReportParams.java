/*
 * Report parameters shared by SLAReport and SLAReportFilter: a ticket filter, a grouping code, a
 * date range and a calendar choice. The date range is given by an operator, a count and up to two
 * date strings; the calendar choice is a type plus an optional business-hours calendar. As a
 * mapped superclass it has no table of its own: its columns are added to each entity subclass's
 * table. SLAReportFilter carries no @Entity, so its copies of these fields are not stored.
 */
package net.belsavia.ehelpdesk.domain.sla;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

@MappedSuperclass
public abstract class SLAReportParams {

    /**
     * Many-to-one, so several reports can share one saved ticket filter.
     */
    @ManyToOne
    @JoinColumn(name = "ticketFilter_id")
    private TicketFilter ticketFilter;

    /**
     * Stored as plain integers; no values or ranges are checked here.
     */
    private Integer groupBy;

    private Integer rangeOperator;

    private Integer rangeX;

    /**
     * Dates kept as text exactly as set; nothing here parses them or checks their order.
     */
    private String rangeDate;

    private String rangeDate2;

    private String calendarType;

    /**
     * Calendar kept in its own join column, separate from the calendar a Rule uses.
     */
    @ManyToOne
    @JoinColumn(name = "businessHoursCalendar_id")
    private BusinessHoursCalendar businessHoursCalendar;

    public TicketFilter getTicketFilter() {
        return ticketFilter;
    }

    public void setTicketFilter(TicketFilter ticketFilter) {
        this.ticketFilter = ticketFilter;
    }

    public Integer getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(Integer groupBy) {
        this.groupBy = groupBy;
    }

    public Integer getRangeOperator() {
        return rangeOperator;
    }

    public void setRangeOperator(Integer rangeOperator) {
        this.rangeOperator = rangeOperator;
    }

    public Integer getRangeX() {
        return rangeX;
    }

    public void setRangeX(Integer rangeX) {
        this.rangeX = rangeX;
    }

    public String getRangeDate() {
        return rangeDate;
    }

    public void setRangeDate(String rangeDate) {
        this.rangeDate = rangeDate;
    }

    public String getRangeDate2() {
        return rangeDate2;
    }

    public void setRangeDate2(String rangeDate2) {
        this.rangeDate2 = rangeDate2;
    }

    public String getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public BusinessHoursCalendar getBusinessHoursCalendar() {
        return businessHoursCalendar;
    }

    public void setBusinessHoursCalendar(BusinessHoursCalendar businessHoursCalendar) {
        this.businessHoursCalendar = businessHoursCalendar;
    }
}

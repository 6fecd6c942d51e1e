/*
 * Persists the settings of one recurring schedule as a flat JPA entity. Fields fall into groups by
 * prefix: an integer pattern code, daily and weekly intervals with seven weekday flags, monthly
 * and yearly option sets, and a range with a start date and two kinds of end limit. The entity
 * also links to a TicketTemplateMaster, a ScheduleStatus and a Report, and carries a running flag.
 * It only stores values; nothing here checks that the groups agree with pattern or with each
 * other.
 */
package net.belsavia.ehelpdesk.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class RecurrenceSchedule {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Integer code set by the caller; all groups are stored at once, so fields of a group the code
     * does not select keep whatever values they last had.
     */
    private Integer pattern;

    /**
     * Every interval and day number is a boxed Integer, so it reads null until set rather than 0.
     */
    private Integer dailyInterval;

    private Integer weeklyInterval;

    /**
     * Seven independent flags, all false by default, so a weekly schedule can mark several days
     * (e.g. onMonday and onThursday both true) or none at all.
     */
    private boolean onSunday;

    private boolean onMonday;

    private boolean onTuesday;

    private boolean onWednesday;

    private boolean onThursday;

    private boolean onFriday;

    private boolean onSaturday;

    /**
     * Two monthly forms share the table: a day-of-month pair (monthlyDayOfMonth with its
     * occurrence) and a day-of-week triple (interval, day and occurrence), with monthlySchedule
     * stored beside them.
     */
    private Integer monthlySchedule;

    private Integer monthlyDayOfMonth;

    private Integer monthlyDayOfMonthOccurrence;

    private Integer monthlyDayOfWeekInterval;

    private Integer monthlyDayOfWeekDay;

    private Integer monthlyDayOfWeekOccurrence;

    /**
     * The yearly fields follow the monthly layout: a day/month pair for one form and an
     * interval/day/month triple for the other, with yearlySchedule stored beside them.
     */
    private Integer yearlySchedule;

    private Integer yearlyDayOfYearDay;

    private Integer yearlyDayOfYearMonth;

    private Integer yearlyDayOfMonthInterval;

    private Integer yearlyDayOfMonthDay;

    private Integer yearlyDayOfMonthMonth;

    /**
     * The DATE temporal type keeps only the calendar day, so the time of day on the Date passed in
     * is not persisted; the same holds for rangeEndByDate.
     */
    @Temporal(TemporalType.DATE)
    private Date rangeStartDate;

    /**
     * rangeEnd sits beside two end limits, an occurrence count and an end date; both limits can be
     * set at once, since setting one does not clear the other.
     */
    private Integer rangeEnd;

    private Integer rangeEndAfterOccurence;

    @Temporal(TemporalType.DATE)
    private Date rangeEndByDate;

    /**
     * Plain boolean, false for a new schedule and persisted with the row.
     */
    private boolean running;

    /**
     * Left out of JSON output; the one-to-one link is held by the ticketTemplateMaster_id column
     * in this table.
     */
    @JsonIgnore
    @OneToOne
    @JoinColumn(name = "ticketTemplateMaster_id")
    private TicketTemplateMaster ticketTemplateMaster;

    /**
     * Many-to-one links, so several schedules may share one ScheduleStatus or one Report, and
     * either link may be null.
     */
    @ManyToOne
    @JoinColumn(name = "scheduleStatus_id")
    private ScheduleStatus scheduleStatus;

    @ManyToOne
    @JoinColumn(name = "report_id")
    private Report report;

    public RecurrenceSchedule() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPattern() {
        return pattern;
    }

    public void setPattern(Integer pattern) {
        this.pattern = pattern;
    }

    public Integer getDailyInterval() {
        return dailyInterval;
    }

    public void setDailyInterval(Integer dailyInterval) {
        this.dailyInterval = dailyInterval;
    }

    public Integer getWeeklyInterval() {
        return weeklyInterval;
    }

    public void setWeeklyInterval(Integer weeklyInterval) {
        this.weeklyInterval = weeklyInterval;
    }

    /**
     * The boolean getters use the get prefix, e.g. getOnSunday, which bean tools still read as the
     * property onSunday.
     */
    public boolean getOnSunday() {
        return onSunday;
    }

    public void setOnSunday(boolean onSunday) {
        this.onSunday = onSunday;
    }

    public boolean getOnMonday() {
        return onMonday;
    }

    public void setOnMonday(boolean onMonday) {
        this.onMonday = onMonday;
    }

    public boolean getOnTuesday() {
        return onTuesday;
    }

    public void setOnTuesday(boolean onTuesday) {
        this.onTuesday = onTuesday;
    }

    public boolean getOnWednesday() {
        return onWednesday;
    }

    public void setOnWednesday(boolean onWednesday) {
        this.onWednesday = onWednesday;
    }

    public boolean getOnThursday() {
        return onThursday;
    }

    public void setOnThursday(boolean onThursday) {
        this.onThursday = onThursday;
    }

    public boolean getOnFriday() {
        return onFriday;
    }

    public void setOnFriday(boolean onFriday) {
        this.onFriday = onFriday;
    }

    public boolean getOnSaturday() {
        return onSaturday;
    }

    public void setOnSaturday(boolean onSaturday) {
        this.onSaturday = onSaturday;
    }

    public Integer getMonthlySchedule() {
        return monthlySchedule;
    }

    public void setMonthlySchedule(Integer monthlySchedule) {
        this.monthlySchedule = monthlySchedule;
    }

    public Integer getMonthlyDayOfMonth() {
        return monthlyDayOfMonth;
    }

    public void setMonthlyDayOfMonth(Integer monthlyDayOfMonth) {
        this.monthlyDayOfMonth = monthlyDayOfMonth;
    }

    public Integer getMonthlyDayOfMonthOccurrence() {
        return monthlyDayOfMonthOccurrence;
    }

    public void setMonthlyDayOfMonthOccurrence(Integer monthlyDayOfMonthOccurrence) {
        this.monthlyDayOfMonthOccurrence = monthlyDayOfMonthOccurrence;
    }

    public Integer getMonthlyDayOfWeekInterval() {
        return monthlyDayOfWeekInterval;
    }

    public void setMonthlyDayOfWeekInterval(Integer monthlyDayOfWeekInterval) {
        this.monthlyDayOfWeekInterval = monthlyDayOfWeekInterval;
    }

    public Integer getMonthlyDayOfWeekDay() {
        return monthlyDayOfWeekDay;
    }

    public void setMonthlyDayOfWeekDay(Integer monthlyDayOfWeekDay) {
        this.monthlyDayOfWeekDay = monthlyDayOfWeekDay;
    }

    public Integer getMonthlyDayOfWeekOccurrence() {
        return monthlyDayOfWeekOccurrence;
    }

    public void setMonthlyDayOfWeekOccurrence(Integer monthlyDayOfWeekOccurrence) {
        this.monthlyDayOfWeekOccurrence = monthlyDayOfWeekOccurrence;
    }

    public Integer getYearlySchedule() {
        return yearlySchedule;
    }

    public void setYearlySchedule(Integer yearlySchedule) {
        this.yearlySchedule = yearlySchedule;
    }

    public Integer getYearlyDayOfYearDay() {
        return yearlyDayOfYearDay;
    }

    public void setYearlyDayOfYearDay(Integer yearlyDayOfYearDay) {
        this.yearlyDayOfYearDay = yearlyDayOfYearDay;
    }

    public Integer getYearlyDayOfYearMonth() {
        return yearlyDayOfYearMonth;
    }

    public void setYearlyDayOfYearMonth(Integer yearlyDayOfYearMonth) {
        this.yearlyDayOfYearMonth = yearlyDayOfYearMonth;
    }

    public Integer getYearlyDayOfMonthInterval() {
        return yearlyDayOfMonthInterval;
    }

    public void setYearlyDayOfMonthInterval(Integer yearlyDayOfMonthInterval) {
        this.yearlyDayOfMonthInterval = yearlyDayOfMonthInterval;
    }

    public Integer getYearlyDayOfMonthDay() {
        return yearlyDayOfMonthDay;
    }

    public void setYearlyDayOfMonthDay(Integer yearlyDayOfMonthDay) {
        this.yearlyDayOfMonthDay = yearlyDayOfMonthDay;
    }

    public Integer getYearlyDayOfMonthMonth() {
        return yearlyDayOfMonthMonth;
    }

    public void setYearlyDayOfMonthMonth(Integer yearlyDayOfMonthMonth) {
        this.yearlyDayOfMonthMonth = yearlyDayOfMonthMonth;
    }

    public Date getRangeStartDate() {
        return rangeStartDate;
    }

    public void setRangeStartDate(Date rangeStartDate) {
        this.rangeStartDate = rangeStartDate;
    }

    public Integer getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(Integer rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public Integer getRangeEndAfterOccurence() {
        return rangeEndAfterOccurence;
    }

    public void setRangeEndAfterOccurence(Integer rangeEndAfterOccurence) {
        this.rangeEndAfterOccurence = rangeEndAfterOccurence;
    }

    public Date getRangeEndByDate() {
        return rangeEndByDate;
    }

    public void setRangeEndByDate(Date rangeEndByDate) {
        this.rangeEndByDate = rangeEndByDate;
    }

    public boolean getRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public TicketTemplateMaster getTicketTemplateMaster() {
        return ticketTemplateMaster;
    }

    public void setTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster) {
        this.ticketTemplateMaster = ticketTemplateMaster;
    }

    public ScheduleStatus getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(ScheduleStatus scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }
}

/*
 * Holds one SLA rule: the priorities it covers, a response target and a resolution target (each a
 * number plus a unit), and an optional business-hours calendar. Both minute getters go through
 * toMins, which multiplies hours by 60 and days by the calendar's working-day length. A day
 * therefore counts business minutes when a calendar with start and end times is set, and 1440
 * minutes otherwise.
 */
package net.belsavia.ehelpdesk.domain.sla;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import com.fasterxml.jackson.annotation.JsonIgnore;

import net.belsavia.ehelpdesk.domain.TicketPriority;

@Entity
public class Rule {

    /**
     * toMins compares against these unit strings; any other unit value, including null, is read as
     * minutes.
     */
    public static final String UNIT_MINUTE = "minute";
    public static final String UNIT_HOUR = "hour";
    public static final String UNIT_DAY = "day";

    private static final int MINS_IN_HOUR = 60;
    /**
     * Fallback day length of 1440 minutes, used when no calendar hours are available.
     */
    private static final int MINS_IN_DAY = 24 * MINS_IN_HOUR;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of the model relation, left out of JSON so that serializing a model with its
     * rules does not recurse back into the model.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "slaModel_id")
    private SLAModel slaModel;

    /**
     * Priorities this rule covers, kept in a join table of rule ids and priority ids.
     */
    @ManyToMany
    @JoinTable(name = "Rule_TicketPriority",
            joinColumns = @JoinColumn(name = "rule_id"),
            inverseJoinColumns = @JoinColumn(name = "priority_id"))
    private Set<TicketPriority> priorities = new HashSet<>();

    private Integer responseTimeDigit;

    private String responseTimeUnit;

    private Integer resolutionTimeDigit;

    private String resolutionTimeUnit;

    @ManyToOne
    @JoinColumn(name = "bhCalendar_id")
    private BusinessHoursCalendar bhCalendar;

    public Rule() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public SLAModel getSlaModel() {
        return slaModel;
    }

    public void setSlaModel(SLAModel slaModel) {
        this.slaModel = slaModel;
    }

    public Set<TicketPriority> getPriorities() {
        return priorities;
    }

    public void setPriorities(Set<TicketPriority> priorities) {
        this.priorities = priorities;
    }

    public Integer getResponseTimeDigit() {
        return responseTimeDigit;
    }

    public void setResponseTimeDigit(Integer responseTimeDigit) {
        this.responseTimeDigit = responseTimeDigit;
    }

    public String getResponseTimeUnit() {
        return responseTimeUnit;
    }

    public void setResponseTimeUnit(String responseTimeUnit) {
        this.responseTimeUnit = responseTimeUnit;
    }

    public Integer getResolutionTimeDigit() {
        return resolutionTimeDigit;
    }

    public void setResolutionTimeDigit(Integer resolutionTimeDigit) {
        this.resolutionTimeDigit = resolutionTimeDigit;
    }

    public String getResolutionTimeUnit() {
        return resolutionTimeUnit;
    }

    public void setResolutionTimeUnit(String resolutionTimeUnit) {
        this.resolutionTimeUnit = resolutionTimeUnit;
    }

    public BusinessHoursCalendar getBhCalendar() {
        return bhCalendar;
    }

    public void setBhCalendar(BusinessHoursCalendar bhCalendar) {
        this.bhCalendar = bhCalendar;
    }

    public int getResponseTimeInMins() {
        return toMins(responseTimeDigit, responseTimeUnit);
    }

    public int getResolutionTimeInMins() {
        return toMins(resolutionTimeDigit, resolutionTimeUnit);
    }

    /**
     * A null digit yields 0 before the unit is looked at, so an unset target converts to zero
     * minutes.
     */
    private int toMins(Integer digit, String unit) {
        if (digit == null) {
            return 0;
        }
        // Day targets use the business-day length: with a calendar from 09:00 to 17:30, 2 days
        // give 2 * 510 = 1020 minutes.
        if (UNIT_DAY.equals(unit)) {
            return digit * getBusinessDayInMins();
        }
        if (UNIT_HOUR.equals(unit)) {
            return digit * MINS_IN_HOUR;
        }
        // Minute, null and unknown units all pass the digit through unchanged; the int products
        // above wrap silently for very large digits.
        return digit;
    }

    /**
     * Returns the calendar's end minus its start in minutes; an end earlier than the start gives a
     * negative length.
     */
    private int getBusinessDayInMins() {
        if (bhCalendar == null || bhCalendar.getStartTime() == null || bhCalendar.getEndTime() == null) {
            return MINS_IN_DAY;
        }
        return parseMins(bhCalendar.getEndTime()) - parseMins(bhCalendar.getStartTime());
    }

    /**
     * Reads an "H:mm" string: the first token is hours and the second is minutes, each trimmed, so
     * " 9:05" gives 545. Fewer than two tokens, or a non-numeric token, throws.
     */
    private int parseMins(String time) {
        String[] tokens = time.split(":");
        return Integer.parseInt(tokens[0].trim()) * MINS_IN_HOUR + Integer.parseInt(tokens[1].trim());
    }
}

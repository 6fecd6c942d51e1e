/*
 * Persists one year's set of holidays for a BusinessHoursCalendar. It sits between the calendar
 * and its Holiday rows and cascades operations down to those holidays.
 */
package net.belsavia.ehelpdesk.domain.sla;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class HolidaySchedule {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Wrapper Integer, so the year may be null, and no range is checked.
     */
    private Integer scheduleYear;

    /**
     * Owning side of BusinessHoursCalendar.holidaySchedules, set by addHolidaySchedule there.
     * Hidden from JSON.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "businessHoursCalendar_id")
    private BusinessHoursCalendar businessHoursCalendar;

    @OneToMany(mappedBy = "holidaySchedule", cascade = CascadeType.ALL)
    private Set<Holiday> holidays = new HashSet<>();

    public HolidaySchedule() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getScheduleYear() {
        return scheduleYear;
    }

    public void setScheduleYear(Integer scheduleYear) {
        this.scheduleYear = scheduleYear;
    }

    public BusinessHoursCalendar getBusinessHoursCalendar() {
        return businessHoursCalendar;
    }

    public void setBusinessHoursCalendar(BusinessHoursCalendar businessHoursCalendar) {
        this.businessHoursCalendar = businessHoursCalendar;
    }

    public Set<Holiday> getHolidays() {
        return holidays;
    }

    /**
     * Sets the holiday's back-reference so its holidaySchedule_id is written, then adds it to the
     * set. The cascade then saves the holiday with the schedule.
     */
    public void addHoliday(Holiday holiday) {
        holiday.setHolidaySchedule(this);
        holidays.add(holiday);
    }
}

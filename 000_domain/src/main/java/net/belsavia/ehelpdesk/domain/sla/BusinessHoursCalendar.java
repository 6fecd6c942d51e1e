/*
 * Persists a named business-hours calendar: an active flag, one on/off flag per weekday, start and
 * end times as strings, and its holiday schedules. Schedules are added through addHolidaySchedule,
 * which sets the schedule's back-reference before adding it, because HolidaySchedule holds the
 * foreign key. Saves and other operations on the calendar cascade to its schedules.
 */
package net.belsavia.ehelpdesk.domain.sla;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class BusinessHoursCalendar {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String name;

    private boolean active;

    /**
     * Seven independent flags, one per day from Sunday to Saturday. Any mix is accepted, including
     * none.
     */
    private boolean sunday;

    private boolean monday;

    private boolean tuesday;

    private boolean wednesday;

    private boolean thursday;

    private boolean friday;

    private boolean saturday;

    /**
     * Times are free strings with no format or order check, so an end before the start is stored
     * as given.
     */
    private String startTime;

    private String endTime;

    /**
     * Cascade ALL without orphan removal: taking a schedule out of this set leaves its row in the
     * database.
     */
    @OneToMany(mappedBy = "businessHoursCalendar", cascade = CascadeType.ALL)
    private Set<HolidaySchedule> holidaySchedules = new HashSet<>();

    public BusinessHoursCalendar() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public boolean getMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean getTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean getWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean getThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean getFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean getSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Set<HolidaySchedule> getHolidaySchedules() {
        return holidaySchedules;
    }

    /**
     * Setting the back-reference first matters, because adding to the set alone would store the
     * schedule with no calendar id.
     */
    public void addHolidaySchedule(HolidaySchedule holidaySchedule) {
        holidaySchedule.setBusinessHoursCalendar(this);
        holidaySchedules.add(holidaySchedule);
    }
}

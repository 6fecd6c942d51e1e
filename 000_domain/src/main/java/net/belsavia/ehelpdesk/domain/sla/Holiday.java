/*
 * Persists one named holiday as a start date and an end date, linked to its HolidaySchedule
 * through the holidaySchedule_id foreign key.
 */
package net.belsavia.ehelpdesk.domain.sla;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.fasterxml.jackson.annotation.JsonIgnore;

@Entity
public class Holiday {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Free-text label, with no uniqueness within a schedule enforced here.
     */
    private String name;

    /**
     * DATE columns keep only the day. Nothing here requires holidayDateEnd to be set or to fall on
     * or after holidayDate.
     */
    @Temporal(TemporalType.DATE)
    private Date holidayDate;

    @Temporal(TemporalType.DATE)
    private Date holidayDateEnd;

    /**
     * Owning side of HolidaySchedule.holidays, set by HolidaySchedule.addHoliday. Hidden from
     * JSON, so a serialized holiday carries no schedule.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "holidaySchedule_id")
    private HolidaySchedule holidaySchedule;

    public Holiday() {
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

    public Date getHolidayDate() {
        return holidayDate;
    }

    public void setHolidayDate(Date holidayDate) {
        this.holidayDate = holidayDate;
    }

    public Date getHolidayDateEnd() {
        return holidayDateEnd;
    }

    public void setHolidayDateEnd(Date holidayDateEnd) {
        this.holidayDateEnd = holidayDateEnd;
    }

    public HolidaySchedule getHolidaySchedule() {
        return holidaySchedule;
    }

    public void setHolidaySchedule(HolidaySchedule holidaySchedule) {
        this.holidaySchedule = holidaySchedule;
    }
}

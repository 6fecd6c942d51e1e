/*
 * Holds one calendar entry as plain data: subject, message text, place, a start and end time, the
 * organizer and the attendees. Each value can be read and replaced through its own getter and
 * setter pair.
 */
package net.belsavia.ehelpdesk.common.collaboration;

import java.util.Calendar;

public class CalendarItem {

    private String subject;

    private String message;

    private String place;

    private Calendar startDate;

    private Calendar endDate;

    private NameAndEmail organizer;

    /**
     * Attendees are kept as an array that starts null; the setter stores the caller's array and
     * the getter returns that same object, so edits through either side are shared.
     */
    private NameAndEmail[] attendees;

    public CalendarItem() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public NameAndEmail getOrganizer() {
        return organizer;
    }

    public void setOrganizer(NameAndEmail organizer) {
        this.organizer = organizer;
    }

    public NameAndEmail[] getAttendees() {
        return attendees;
    }

    public void setAttendees(NameAndEmail[] attendees) {
        this.attendees = attendees;
    }
}

/*
 * Plain form data: an anonymous contact email address, first and last name, and a subject. Each is
 * a string that starts null.
 */
package net.belsavia.ehelpdesk.common.utils;

public class SSPForm {

    /**
     * Stored as entered; nothing here checks its format or splits it into several addresses.
     */
    private String anonymousEmailAddress;

    private String firstName;

    private String lastName;

    private String subject;

    public SSPForm() {
    }

    public String getAnonymousEmailAddress() {
        return anonymousEmailAddress;
    }

    public void setAnonymousEmailAddress(String anonymousEmailAddress) {
        this.anonymousEmailAddress = anonymousEmailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

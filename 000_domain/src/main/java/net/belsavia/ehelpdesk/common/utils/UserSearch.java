/*
 * Search criteria for users by first name, last name and email. Each starts null and is stored as
 * given, with no trimming or case change.
 */
package net.belsavia.ehelpdesk.common.utils;

public class UserSearch {

    private String firstName;

    private String lastName;

    private String email;

    public UserSearch() {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

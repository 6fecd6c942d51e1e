/*
 * Pairs a display name with an email address for organizers, attendees and contact lists; both
 * start null and are never checked.
 */
package net.belsavia.ehelpdesk.common.collaboration;

public class NameAndEmail {

    private String name;

    private String email;

    public NameAndEmail() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

/*
 * Holds just the email address for an email-based credentials request.
 */
package net.belsavia.ehelpdesk.web.security.model;

public class EmailCredentials {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

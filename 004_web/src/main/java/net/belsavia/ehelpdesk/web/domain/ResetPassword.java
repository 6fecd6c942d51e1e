/*
 * Form object holding the email address a password reset is requested for.
 */
package net.belsavia.ehelpdesk.web.domain;

public class ResetPassword {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

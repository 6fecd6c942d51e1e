/*
 * Holds one authorization header string as a mutable bean property, stored and returned unchanged.
 */
package net.belsavia.ehelpdesk.domain;

public class DropBoxConfig {

    /**
     * Stays null until setAuthorizationHeader is called.
     */
    private String authorizationHeader;

    public DropBoxConfig() {
    }

    public String getAuthorizationHeader() {
        return authorizationHeader;
    }

    public void setAuthorizationHeader(String authorizationHeader) {
        this.authorizationHeader = authorizationHeader;
    }
}

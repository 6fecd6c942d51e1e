/*
 * Unchecked exception carrying the licensing message that SecurityInterceptor shows when it blocks
 * a request.
 */
package net.belsavia.ehelpdesk.web.interceptors;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }
}

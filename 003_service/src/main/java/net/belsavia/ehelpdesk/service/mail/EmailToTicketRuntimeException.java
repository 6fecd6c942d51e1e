/*
 * Unchecked exception of the email-to-ticket code, carrying either a message or a wrapped cause.
 */
package net.belsavia.ehelpdesk.service.mail;

public class EmailToTicketRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EmailToTicketRuntimeException(String message) {
        super(message);
    }

    public EmailToTicketRuntimeException(Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception that carries only a message; callers need not declare or catch it.
 */
package net.belsavia.ehelpdesk.service.attachments.exception;

public class ExternalStorageProviderException extends RuntimeException {
    public ExternalStorageProviderException(String s) {
        super(s);
    }
}

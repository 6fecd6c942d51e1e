/*
 * Unchecked exception wrapping a message string, with no cause or extra fields.
 */
package net.belsavia.ehelpdesk.service.attachments.exception;

public class InvalidStorageProviderException extends RuntimeException {
    public InvalidStorageProviderException(String s) {
        super(s);
    }
}

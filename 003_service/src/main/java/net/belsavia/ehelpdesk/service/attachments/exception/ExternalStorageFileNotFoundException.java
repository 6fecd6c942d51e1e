/*
 * Unchecked exception that carries only a message string and needs no throws declaration.
 */
package net.belsavia.ehelpdesk.service.attachments.exception;

public class ExternalStorageFileNotFoundException extends RuntimeException {
    public ExternalStorageFileNotFoundException(String s) {
        super(s);
    }
}

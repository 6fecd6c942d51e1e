/*
 * Unchecked exception holding just a message, passed straight to RuntimeException.
 */
package net.belsavia.ehelpdesk.service.attachments.exception;

public class InvalidStorageProviderConfigException extends RuntimeException{

    public InvalidStorageProviderConfigException(String s) {
        super(s);
    }
}

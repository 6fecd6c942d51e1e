/*
 * Unchecked exception that carries only a message, so methods that throw it need not declare it.
 */
package net.belsavia.ehelpdesk.service.mail.api.exception;

public class InvalidMailAPIConfigException extends RuntimeException {

    public InvalidMailAPIConfigException(String message){
        super(message);
    }

}

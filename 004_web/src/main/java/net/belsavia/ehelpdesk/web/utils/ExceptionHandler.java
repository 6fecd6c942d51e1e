package net.belsavia.ehelpdesk.web.utils;

public class ExceptionHandler {

    /**
     * Sign-in failure carrying a message code; the message is the text shown when the code is not
     * in the message source.
     */
    public static class AuthenticationException extends RuntimeException {

        private final String code;

        public AuthenticationException(String code, String message) {
            super(message);
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}

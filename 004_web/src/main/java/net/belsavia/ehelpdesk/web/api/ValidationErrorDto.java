/*
 * Collects field-level validation failures for a response body. Callers add one field and message
 * pair at a time, and the list keeps them in insertion order with duplicates included.
 */
package net.belsavia.ehelpdesk.web.api;

import java.util.ArrayList;
import java.util.List;

public class ValidationErrorDto {

    private List<FieldErrorDto> fieldErrors = new ArrayList<>();

    public void addFieldError(String field, String message) {
        fieldErrors.add(new FieldErrorDto(field, message));
    }

    public List<FieldErrorDto> getFieldErrors() {
        return fieldErrors;
    }

    /**
     * Immutable pair of a field path and its already-resolved message text.
     */
    public static class FieldErrorDto {

        private String field;
        private String message;

        public FieldErrorDto(String field, String message) {
            this.field = field;
            this.message = message;
        }

        public String getField() {
            return field;
        }

        public String getMessage() {
            return message;
        }
    }
}

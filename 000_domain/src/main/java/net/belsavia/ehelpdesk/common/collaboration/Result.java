/*
 * Base outcome for the collaboration results: an integer code and a message, which start as zero
 * and null until a caller sets them.
 */
package net.belsavia.ehelpdesk.common.collaboration;

public class Result {

    private int code;

    private String message;

    public Result() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

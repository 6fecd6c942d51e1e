/*
 * Immutable, serializable holder for one integer code fixed at construction.
 */
package net.belsavia.ehelpdesk.web.utils;

import java.io.Serializable;

public class AdminLicenseIssue implements Serializable {

    private final int code;

    public AdminLicenseIssue(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

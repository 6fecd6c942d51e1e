/*
 * Generates a random ten-character password from letters and digits.
 */
package net.belsavia.ehelpdesk.web.utils;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;

public class PasswordUtil {
    /**
     * Start and end of zero let the library draw from its whole default character range, filtered
     * to letters and digits.
     */
    public static String generateRandomPassword() {
        // alphanumeric, drawn from a cryptographically strong source
        return RandomStringUtils.random(10, 0, 0, true, true, null, new SecureRandom());
    }
}

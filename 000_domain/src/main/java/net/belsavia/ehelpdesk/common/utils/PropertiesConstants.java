/*
 * Holds a shared property key name as a constant; the private constructor blocks instantiation.
 */
package net.belsavia.ehelpdesk.common.utils;

public final class PropertiesConstants {

    public static final String GDRIVE_DRIVE_CLIENT_KEY = "GOOGLE_DRIVEClientKey";

    private PropertiesConstants() {
    }
}

/*
 * Lists the storage backends and lets callers test a string against their names.
 */
package net.belsavia.ehelpdesk.domain;

public enum StorageProviderEnum {
    DATABASE,
    DROP_BOX,
    GOOGLE_DRIVE,
    SERVER;

    public String value() {
        return name();
    }

    /**
     * The match is exact and case-sensitive: "DROP_BOX" gives true and "drop_box" gives false;
     * null gives false instead of the exception valueOf would throw.
     */
    public static boolean contains(String name) {
        for (StorageProviderEnum storageProvider : values()) {
            if (storageProvider.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}

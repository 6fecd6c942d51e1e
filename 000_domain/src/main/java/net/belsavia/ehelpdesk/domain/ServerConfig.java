/*
 * Holds a single location path string in a plain bean with no persistence mapping.
 */
package net.belsavia.ehelpdesk.domain;

public class ServerConfig {

    private String locationPath;

    public ServerConfig() {
    }

    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }
}

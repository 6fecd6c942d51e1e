/*
 * Plain, non-persistent holder of a single location path string. It is null until setLocationPath
 * is called.
 */
package net.belsavia.ehelpdesk.domain;

public class DirectoryLocationModel {

    private String locationPath;

    public DirectoryLocationModel() {
    }

    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }
}

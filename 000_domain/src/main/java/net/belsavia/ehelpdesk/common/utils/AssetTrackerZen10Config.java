/*
 * Holds database connection parameters (driver class name, URL, user name and password) plus an
 * enabled flag. The flag defaults to false; all values are stored as given, without validation.
 */
package net.belsavia.ehelpdesk.common.utils;

public class AssetTrackerZen10Config {

    private boolean enabled;

    /**
     * Fully qualified name of the driver class; nothing here checks that such a class exists or
     * can be loaded.
     */
    private String driverClassName;

    private String url;

    private String username;

    private String password;

    public AssetTrackerZen10Config() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

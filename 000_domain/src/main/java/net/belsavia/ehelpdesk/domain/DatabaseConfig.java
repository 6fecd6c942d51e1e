/*
 * Plain, non-persistent holder of JDBC connection settings: driver class name, URL, username and
 * password. Values are filled through setters after the no-argument constructor.
 */
package net.belsavia.ehelpdesk.domain;

public class DatabaseConfig {

    /**
     * All four fields start null, and nothing here checks them before use.
     */
    private String driverClassName;

    private String url;

    private String username;

    private String password;

    public DatabaseConfig() {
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

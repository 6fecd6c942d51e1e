/*
 * Holds two LDAP sync settings as a plain bean that is not mapped to the database: an enabled
 * flag, false until set, and an execution pattern string, null until set.
 */
package net.belsavia.ehelpdesk.domain;

public class LdapSync {

    private boolean enabled;

    private String executionPattern;

    public LdapSync() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExecutionPattern() {
        return executionPattern;
    }

    public void setExecutionPattern(String executionPattern) {
        this.executionPattern = executionPattern;
    }
}

/*
 * Collects the settings for calendar and groupware integration as plain properties. These are
 * on/off flags for several integrations, a name and key pair, and an application name with client
 * data for a Google Calendar link. The class only holds values and does no checking, so any
 * combination of flags may be set at once, and the code that reads them must decide which one
 * wins.
 */
package net.belsavia.ehelpdesk.common.collaboration;

public class CollaborationConfig {

    private boolean outlookIntegration;

    private boolean groupWiseIntegration;

    /**
     * Stored separately from groupWiseIntegration; nothing here ties the two flags together, so
     * both, either or neither may be true.
     */
    private boolean groupWiseIntegration6x;

    private boolean appointmentsPlatformIntegration;

    /**
     * This name and trustedAppKey form a pair of strings that both start null; nothing checks that
     * they are set together.
     */
    private String trustedAppName;

    private String trustedAppKey;

    private boolean googleCalendarIntegration;

    private String googleCalendarApplicationName;

    /**
     * Typed as Object, so callers must know what form the client data was stored in and cast it
     * themselves; it starts null.
     */
    private Object googleCalendarClientJson;

    public CollaborationConfig() {
    }

    public boolean isOutlookIntegration() {
        return outlookIntegration;
    }

    public void setOutlookIntegration(boolean outlookIntegration) {
        this.outlookIntegration = outlookIntegration;
    }

    public boolean isGroupWiseIntegration() {
        return groupWiseIntegration;
    }

    public void setGroupWiseIntegration(boolean groupWiseIntegration) {
        this.groupWiseIntegration = groupWiseIntegration;
    }

    public boolean isGroupWiseIntegration6x() {
        return groupWiseIntegration6x;
    }

    public void setGroupWiseIntegration6x(boolean groupWiseIntegration6x) {
        this.groupWiseIntegration6x = groupWiseIntegration6x;
    }

    public boolean isAppointmentsPlatformIntegration() {
        return appointmentsPlatformIntegration;
    }

    public void setAppointmentsPlatformIntegration(boolean appointmentsPlatformIntegration) {
        this.appointmentsPlatformIntegration = appointmentsPlatformIntegration;
    }

    public String getTrustedAppName() {
        return trustedAppName;
    }

    public void setTrustedAppName(String trustedAppName) {
        this.trustedAppName = trustedAppName;
    }

    public String getTrustedAppKey() {
        return trustedAppKey;
    }

    public void setTrustedAppKey(String trustedAppKey) {
        this.trustedAppKey = trustedAppKey;
    }

    public boolean isGoogleCalendarIntegration() {
        return googleCalendarIntegration;
    }

    public void setGoogleCalendarIntegration(boolean googleCalendarIntegration) {
        this.googleCalendarIntegration = googleCalendarIntegration;
    }

    public String getGoogleCalendarApplicationName() {
        return googleCalendarApplicationName;
    }

    public void setGoogleCalendarApplicationName(String googleCalendarApplicationName) {
        this.googleCalendarApplicationName = googleCalendarApplicationName;
    }

    public Object getGoogleCalendarClientJson() {
        return googleCalendarClientJson;
    }

    public void setGoogleCalendarClientJson(Object googleCalendarClientJson) {
        this.googleCalendarClientJson = googleCalendarClientJson;
    }
}

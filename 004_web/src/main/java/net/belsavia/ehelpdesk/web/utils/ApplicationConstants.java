/*
 * String keys shared by the code that writes application settings and the code that reads them,
 * mostly as ServletContext or session attribute names. Each value is the lookup key itself, so
 * changing one breaks every reader and writer that does not change with it.
 */
package net.belsavia.ehelpdesk.web.utils;

public class ApplicationConstants {
    /**
     * Keys for integration switches with directory, mail and calendar systems.
     */
    public static final String LDAP_INTEGRATION = "ldapIntegration";
    public static final String GROUP_WISE_TRUSTED_APP = "groupWiseTrustedApp";
    public static final String GROUP_WISE_INTEGRATION = "groupWiseIntegration";
    public static final String GROUP_WISE_INTEGRATION_6X = "groupWiseIntegration6x";
    public static final String OUTLOOK_INTEGRATION = "outlookIntegration";
    public static final String GOOGLE_CALENDAR_INTEGRATION = "googleCalendarIntegration";
    public static final String APPOINTMENTS_PLATFORM_INTEGRATION = "appointmentsPlatformIntegration";

    /**
     * Keys for mail settings, covering notification targets and sender details.
     */
    public static final String MAIL_CONFIGURED = "mailConfigured";
    public static final String MAIL_NOTIFY_USER = "notifyUser";
    public static final String MAIL_NOTIFY_TECHNIAN = "notifyTechnician";
    public static final String MAIL_NOTIFY_CCBC = "notifyCcBc";
    public static final String MAIL_SEND_LINK_ON_NOTIFICATION = "sendLinkOnNotification";
    public static final String MAIL_EMAIL_DISPLAY_NAME = "emailDisplayName";
    public static final String MAIL_EMAIL_FROM_ADDRESS = "emailFromAddress";
    

    /**
     * Keys for site customisation and optional features shown in the interface.
     */
    public static final String APP_CUSTOMIZATION_PORTAL_URL = "appCustomizationPortalUrl";
    public static final String APP_CUSTOMIZATION_SYSTEM_MESSAGE = "appCustomizationMarquee";
    public static final String APP_CUSTOMIZATION_SYSTEM_URL = "appCustomizationMarqueeUrl";
    public static final String APP_CUSTOMIZATION_ENABLE_ASSET_TRACKER = "appCustomizationEnableAssetTracker";
    public static final String SHOW_EHD_ASSETTRACKER = "showEhdAssetTracker";
    public static final String ALLOW_USER_REGISTRATION = "allowUserRegistration";
    public static final String ALLOW_LOGIN_KBSEARCH = "allowLoginKbsearch";
    public static final String DISPLAY_KB_SUGGESTION = "displayKbSuggestion";

    public static final String SAML_ENABLED = "samlEnabled";

    /**
     * Keys for a custom logo and the attachment id that supplies it.
     */
    public static final String USE_CUSTOM_SITE_LOGO = "useCustomSiteLogo";
    public static final String CUSTOM_SITE_LOGO_ATTACHMENT_ID = "customSiteLogoAttachmentId";

    /**
     * Licensing keys. SecurityInterceptor reads LICENSE_EXISTS, TEKS_EXCEEDED, GLOBAL_BOMB,
     * UPGRADE_DATE_BOMB and WFPARTICIPANTS_EXCEEDED as Boolean ServletContext attributes. The
     * literal values must stay exactly as written, spaces and punctuation included, because that
     * is the only thing matching the writer to the reader.
     */
    public static final String LICENSE_EXISTS = "licenseExists";
    public static final String TEKS_EXCEEDED = "doody1";
    public static final String GROUPS_EXCEEDED = "pupu";
    public static final String GLOBAL_BOMB = "doody3";
    public static final String UPGRADE_DATE_BOMB = "balut PINOY!";
    public static final String ENTERPRISE = "goody2shoes";
    public static final String MAX_GROUPS_ALLOWED = "wannabegroupie";
    public static final String DASHBOARDS_ALLOWED = "feeeetch";
    public static final String TICKETTEMPLATES = "mga";
    public static final String SCHEDULEDREPORTS = "kababayan";
    public static final String ASSETTRACKER = "ko";
    public static final String ZEN10INTEGRATION = "pinko";
    public static final String WFPARTICIPANTS_EXCEEDED = "wfparticipants_exceeded";


}

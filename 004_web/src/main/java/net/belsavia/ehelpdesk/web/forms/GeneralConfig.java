/*
 * Holds general application settings in a Serializable bean made of getters and setters. Values go
 * in through the setters and come back out through the getters. Only setMarqueeUrl changes its
 * input; every other setter stores exactly what it receives. The Boolean and Integer fields are
 * wrappers, so each getter returns null until its setter has been called.
 */
package net.belsavia.ehelpdesk.web.forms;

import java.io.Serializable;

public class GeneralConfig implements Serializable {
    /**
     * These are two logo type values; logoType itself is a free String, and nothing in this class
     * restricts it to them.
     */
    public static final String STANDARD_LOGO = "standard";
    public static final String CUSTOM_LOGO = "custom";

    private String baseUrl;
    /**
     * This field and sessionTimeoutLength have no unit or range check in this class.
     */
    private Integer maxUploadSize;
    private String marqueeText;
    private String marqueeUrl;
    private Integer sessionTimeoutLength;
    /**
     * The flags are Boolean wrappers, so a caller that unboxes one to boolean must handle the null
     * an unset field holds.
     */
    private Boolean allowUserRegistration;
    private Boolean allowLoginKbsearch;
    private Boolean displayKbSuggestion;
    private Boolean allowEarlyClosureOfParentTickets;
    private String uploadLocation;
    /**
     * The field is typed as Object, so any value can be stored here; this class imposes no type on
     * the key.
     */
    private Object googleDriveClientKey;
    /**
     * This flag is set independently of googleDriveClientKey; the class keeps no link between the
     * flag and the key's value.
     */
    private Boolean googleDriveClientKeyPropertyExists;
    private String logoType;
    /**
     * This is also typed as Object, so callers must cast whatever was stored here.
     */
    private Object multipartFile;
    private String directoryPath;
    private String googleAutocompleteApiKey;
    private String recaptchaSiteKey;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Integer getMaxUploadSize() {
        return maxUploadSize;
    }

    public void setMaxUploadSize(Integer maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    public String getMarqueeText() {
        return marqueeText;
    }

    public void setMarqueeText(String marqueeText) {
        this.marqueeText = marqueeText;
    }

    public String getMarqueeUrl() {
        return marqueeUrl;
    }

    public void setMarqueeUrl(String marqueeUrl) {
        // A null argument is ignored, so the previous URL stays in place and the field cannot be
        // cleared through this setter.
        if (marqueeUrl != null){
            this.marqueeUrl = marqueeUrl.startsWith("http://") || marqueeUrl.startsWith("https://") ? marqueeUrl : "http://" + marqueeUrl;
        }
    }

    public Integer getSessionTimeoutLength() {
        return sessionTimeoutLength;
    }

    public void setSessionTimeoutLength(Integer sessionTimeoutLength) {
        this.sessionTimeoutLength = sessionTimeoutLength;
    }

    public Boolean getAllowUserRegistration() {
        return allowUserRegistration;
    }

    public void setAllowUserRegistration(Boolean allowUserRegistration) {
        this.allowUserRegistration = allowUserRegistration;
    }

    public Boolean getAllowLoginKbsearch() {
        return allowLoginKbsearch;
    }

    public void setAllowLoginKbsearch(Boolean allowLoginKbsearch) {
        this.allowLoginKbsearch = allowLoginKbsearch;
    }

    public Boolean getDisplayKbSuggestion() {
        return displayKbSuggestion;
    }

    public void setDisplayKbSuggestion(Boolean displayKbSuggestion) {
        this.displayKbSuggestion = displayKbSuggestion;
    }

    public String getLogoType() {
        return logoType;
    }

    public void setLogoType(String logoType) {
        this.logoType = logoType;
    }

    public Object getMultipartFile() {
        return multipartFile;
    }

    public void setMultipartFile(Object multipartFile) {
        this.multipartFile = multipartFile;
    }

    public String getUploadLocation() {
        return uploadLocation;
    }

    public void setUploadLocation(String uploadLocation) {
        this.uploadLocation = uploadLocation;
    }

    public Object getGoogleDriveClientKey() {
        return googleDriveClientKey;
    }

    public void setGoogleDriveClientKey(Object googleDriveClientKey) {
        this.googleDriveClientKey = googleDriveClientKey;
    }

    public Boolean getGoogleDriveClientKeyPropertyExists() {
        return googleDriveClientKeyPropertyExists;
    }

    public void setGoogleDriveClientKeyPropertyExists(Boolean googleDriveClientKeyPropertyExists) {
        this.googleDriveClientKeyPropertyExists = googleDriveClientKeyPropertyExists;
    }

    public String getGoogleAutocompleteApiKey() {
        return googleAutocompleteApiKey;
    }

    public void setGoogleAutocompleteApiKey(String googleAutocompleteApiKey) {
        this.googleAutocompleteApiKey = googleAutocompleteApiKey;
    }

    public String getRecaptchaSiteKey() {
        return recaptchaSiteKey;
    }

    public void setRecaptchaSiteKey(String recaptchaSiteKey) {
        this.recaptchaSiteKey = recaptchaSiteKey;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public Boolean getAllowEarlyClosureOfParentTickets() {
        return allowEarlyClosureOfParentTickets;
    }

    public void setAllowEarlyClosureOfParentTickets(Boolean allowEarlyClosureOfParentTickets) {
        this.allowEarlyClosureOfParentTickets = allowEarlyClosureOfParentTickets;
    }
}

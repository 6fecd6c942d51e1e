/*
 * Reads the general settings from PropertiesService and turns blank or missing values into
 * defaults. Several getters also save the default they return, so the first read sets up the
 * stored configuration. The same class builds a base URL from the current request and finds or
 * creates the attachment that holds the custom logo.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads the general configuration properties, storing defaults where they are missing.
 */

@Component
public class GeneralConfigHelper {

    public static final String STANDARD_LOGO = "standard";
    public static final String CUSTOM_LOGO = "custom";

    public static final String URL_PROTOCOL_DELIMITER = "://";
    public static final String PORT_DELIMITER = ":";

    @Autowired
    private PropertiesService propertiesService;
    @Autowired
    private AttachmentService attachmentService;

    /**
     * Returns CUSTOM_LOGO only when useCustomSiteLogo is stored as true, and STANDARD_LOGO when it
     * is false or absent.
     */
    public String getLogoType() {

        String logoType = STANDARD_LOGO;
        boolean useCustomLogo = propertiesService.getBoolValueByName("useCustomSiteLogo", false);

        if(useCustomLogo){
                logoType = CUSTOM_LOGO;
        }

        return logoType;
    }

    /**
     * The value defaults to 30 when the property is missing, empty or not an integer, and this
     * default is never saved.
     */
    public Integer getSessionTimeoutLength() {
        Integer timeoutLengthValue = 30;
        String timeoutLength = propertiesService.getPropertiesValueByName("sessionTimeoutLength");
        if (timeoutLength != null && timeoutLength.length() > 0) {
            try {
                timeoutLengthValue = new Integer(timeoutLength);
            } catch (NumberFormatException nfe) {
                timeoutLengthValue = 30;
            }
        }
        return timeoutLengthValue;
    }

    public Integer getMaxUploadSize() {
        Integer maxUpload;
        String maxVal = propertiesService.getPropertiesValueByName("maxUploadSize");
        // A blank value is stored as 1 and returned, while a non-numeric value makes
        // Integer.valueOf throw NumberFormatException to the caller.
        if(StringUtils.isBlank(maxVal)) {
            maxUpload = 1;
            propertiesService.saveProperties("maxUploadSize", String.valueOf(maxUpload));
        } else {
            maxUpload = Integer.valueOf(maxVal);
        }

        return maxUpload;
    }

    public String getBaseUrl(HttpServletRequest request) {
        String baseUrl = propertiesService.getPropertiesValueByName("baseUrl");
        if(StringUtils.isBlank(baseUrl)) {
            StringBuilder sb = guessBaseUrl(request);
            baseUrl = sb.toString();
            propertiesService.saveProperties("baseUrl", baseUrl);
            // The guessed URL is flushed right away, unlike the other stored defaults.
            propertiesService.flush();
        }
        return baseUrl;
    }

    public String getUploadLocation() {
        String uploadLocation = propertiesService.getPropertiesValueByName("activeStorageProvider");
        if(StringUtils.isBlank(uploadLocation)) {
            uploadLocation = StorageProviderEnum.DATABASE.name();
            propertiesService.saveProperties("activeStorageProvider", uploadLocation);
        }
        return uploadLocation;
    }

    public String getDirectoryPath(String uploadLocation) {
        String directoryPath = "";
        // A DATABASE location has no directory and gives an empty string, while other providers
        // read the property named after the location plus "_DIR", for example GOOGLE_DRIVE_DIR.
        if(!StringUtils.equals(uploadLocation, StorageProviderEnum.DATABASE.name())){
            directoryPath = propertiesService.getPropertiesValueByName(uploadLocation+"_DIR");
        }

        return directoryPath;
    }

    public StringBuilder guessBaseUrl(HttpServletRequest request) {
        StringBuilder sb = new StringBuilder();
        sb.append(request.getScheme()).append(URL_PROTOCOL_DELIMITER).append(request.getServerName());

        if(request.getServerPort() != 80) {
            sb.append(PORT_DELIMITER).append(request.getServerPort());
        }
        sb.append(request.getContextPath());
        return sb;
    }

    /**
     * The caller fills in the returned attachment and saves it; a new Attachment is returned only
     * when no logo id is stored.
     */
    public Attachment getCustomLogoAttachment() {
        Integer attachId;
        String attachmentIdProp = propertiesService.getPropertiesValueByName("siteLogoAttachId");
        Attachment attachment;
        if(StringUtils.isNotBlank(attachmentIdProp)){
            attachId = Integer.valueOf(attachmentIdProp);
            attachment = attachmentService.getById(attachId);
        }
        else {
            attachment = new Attachment();
        }

        return attachment;
    }
}

/*
 * Reads site settings through PropertiesService and turns them into typed values with fallbacks:
 * logo type, session timeout, upload size, base URL, storage provider with its directory, and the
 * custom logo attachment. Several getters write a default back when the stored value is blank, so
 * the first call can change the stored properties. getBaseUrl uses guessBaseUrl to build a value
 * from the current request, but only while no value is stored.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.PropertiesService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GeneralAPIConfigHelper {

    /**
     * The two values that getLogoType returns.
     */
    public static final String STANDARD_LOGO = "standard";
    public static final String CUSTOM_LOGO = "custom";
    /**
     * Separators that guessBaseUrl puts between the scheme and host, and between the host and
     * port.
     */
    public static final String URL_PROTOCOL_DELIMITER = "://";
    public static final String PORT_DELIMITER = ":";

    @Autowired
    private PropertiesService propertiesService;

    @Autowired
    private AttachmentService attachmentService;


    /**
     * Starts at STANDARD_LOGO and switches to CUSTOM_LOGO only when useCustomSiteLogo reads true.
     */
    public String getLogoType() {
        String logoType = STANDARD_LOGO;
        boolean useCustomLogo = propertiesService.getBoolValueByName("useCustomSiteLogo", false);
        if (useCustomLogo) {
            logoType = CUSTOM_LOGO;
        }
        return logoType;
    }


    public Integer getSessionTimeoutLength() {
        // 30 is returned when the property is null, empty or not an integer; a stored "45" returns
        // 45.
        Integer timeoutLengthValue = 30;

        String timeoutLength = propertiesService.getPropertiesValueByName("sessionTimeoutLength");
        if(timeoutLength != null && timeoutLength.length() > 0){
            try{
                timeoutLengthValue = new Integer(timeoutLength);
            } catch (NumberFormatException e) { /* return default 30 */}
        }

        return timeoutLengthValue;
    }


    public Integer getMaxUploadSize() {
        // find the max upload size
        Integer maxUpload;
        // A blank value stores "1" and returns 1. A stored value that is not numeric makes
        // Integer.valueOf throw NumberFormatException, which is not caught here.
        String maxVal = propertiesService.getPropertiesValueByName("maxUploadSize");

        // if it is not set, set it to 1 as default
        if (StringUtils.isBlank(maxVal)) {
            maxUpload = 1;
            propertiesService.saveProperties("maxUploadSize", String.valueOf(maxUpload));
        } else {
            maxUpload = Integer.valueOf(maxVal);
        }
        return maxUpload;
    }


    public String getBaseUrl(HttpServletRequest request) {
        // A stored baseUrl always wins. Only when it is blank is a value built from this request,
        // then saved and flushed, so later calls return the saved value whatever host they arrive
        // on.
        String baseUrl = propertiesService.getPropertiesValueByName("baseUrl");
        if (StringUtils.isBlank(baseUrl)) {
            StringBuilder sb = guessBaseUrl(request);
            baseUrl = sb.toString();
            propertiesService.saveProperties("baseUrl", baseUrl);
            propertiesService.flush();
        }
        return baseUrl;
    }


    public String getUploadLocation() {
        // A blank value stores DATABASE as activeStorageProvider and returns it.
        String uploadLocation = propertiesService.getPropertiesValueByName("activeStorageProvider");
        if (StringUtils.isBlank(uploadLocation)) {
            uploadLocation = StorageProviderEnum.DATABASE.name();
            propertiesService.saveProperties("activeStorageProvider", uploadLocation);
        }
        return uploadLocation;
    }


    public String getDirectoryPath(String uploadLocation) {
        String directoryPath = "";
        // DATABASE gives an empty path; any other provider name X reads the property named X_DIR.
        if (!StorageProviderEnum.DATABASE.name().equals(uploadLocation)) {
            directoryPath = propertiesService.getPropertiesValueByName(uploadLocation + "_DIR");
        }
        return directoryPath;
    }


    public StringBuilder guessBaseUrl(HttpServletRequest request) {
        StringBuilder sb = new StringBuilder()
                .append(request.getScheme())
                .append(URL_PROTOCOL_DELIMITER)
                .append(request.getServerName());

        // Only port 80 is left out. A request on port 8080 appends ":8080", and one on 443 also
        // appends ":443", because the scheme is not checked. The result ends with the context
        // path, and no trailing slash is added here.
        if (request.getServerPort() != 80) {
            sb.append(PORT_DELIMITER).append(request.getServerPort());
        }

        // append the context
        sb.append(request.getContextPath());

        return sb;
    }


    public Attachment getCustomLogoAttachment() {
        String attachmentIdProp = propertiesService.getPropertiesValueByName("siteLogoAttachId");
        Attachment attachment;
        // When siteLogoAttachId is set, the attachment is looked up by that number; otherwise a
        // new, empty Attachment is returned instead of null. An id that is not numeric makes
        // Integer.valueOf throw.
        if (StringUtils.isNotBlank(attachmentIdProp)) {
            attachment = attachmentService.getById(Integer.valueOf(attachmentIdProp));
        } else {
            attachment = new Attachment();
        }
        return attachment;
    }
}

/*
 * Checks the general settings form: upload size and session timeout must be present and at least
 * 1, and the upload location must be a known storage provider. When Google Drive is chosen, a
 * client key must come either from the file uploaded with this form or from the value already
 * stored in properties, read through the properties service.
 */
package net.belsavia.ehelpdesk.web.validators;

import net.belsavia.ehelpdesk.common.utils.PropertiesConstants;
import net.belsavia.ehelpdesk.domain.StorageProviderEnum;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.web.forms.GeneralConfig;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.web.multipart.MultipartFile;

@Component
public class GeneralConfigValidator extends BaseValidator {

    @Autowired
    private PropertiesService propertiesService;

    public boolean supports(Class<?> aClass) {
        return GeneralConfig.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        GeneralConfig generalConfig = (GeneralConfig) o;

        // The null test comes first so the comparison never unboxes null; 0 or a negative size is
        // rejected, and 1 passes.
        if (generalConfig.getMaxUploadSize() == null) {
            errors.rejectValue("maxUploadSize", "global.fieldRequired", "This field cannot be empty");
        } else if (generalConfig.getMaxUploadSize() < 1) {
            errors.rejectValue("maxUploadSize", "generalConfig.maxUploadSize.invalid", "The maximum upload size must be at least 1 MB");
        }

        if (generalConfig.getSessionTimeoutLength() == null) {
            errors.rejectValue("sessionTimeoutLength", "global.fieldRequired", "This field cannot be empty");
        } else if (generalConfig.getSessionTimeoutLength() < 1) {
            errors.rejectValue("sessionTimeoutLength", "generalConfig.sessionTimeoutLength.invalid", "The session timeout must be at least 1 minute");
        }

        // Only the first failing step of this chain is reported for the location. The Google Drive
        // test compares with the enum constant's name exactly, case included.
        if (StringUtils.isBlank(generalConfig.getUploadLocation())) {
            errors.rejectValue("uploadLocation", "global.fieldRequired", "This field cannot be empty");
        } else if (!StorageProviderEnum.contains(generalConfig.getUploadLocation())) {
            errors.rejectValue("uploadLocation", "generalConfig.uploadLocation.invalid", "Unknown upload location");
        } else if (generalConfig.getUploadLocation().equals(StorageProviderEnum.GOOGLE_DRIVE.name())
                && !isClientKeyUploaded(generalConfig.getGoogleDriveClientKey())
                && StringUtils.isBlank(propertiesService.getPropertiesValueByName(PropertiesConstants.GDRIVE_DRIVE_CLIENT_KEY))) {
            errors.rejectValue("googleDriveClientKey", "generalConfig.googleDriveClientKey.required", "A Google Drive client key file is required");
        }
    }

    /**
     * Returns false for null, for any object that is not a MultipartFile, and for an empty file
     * part of size 0, so submitting without choosing a file does not count as an upload.
     */
    private boolean isClientKeyUploaded(Object clientKey) {
        return clientKey instanceof MultipartFile && ((MultipartFile) clientKey).getSize() > 0;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

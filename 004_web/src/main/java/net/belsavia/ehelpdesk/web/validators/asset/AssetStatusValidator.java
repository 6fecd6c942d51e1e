/*
 * Requires a non-blank asset status name that no other stored status uses, looked up by name
 * through the asset status service.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.service.asset.AssetStatusService;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class AssetStatusValidator extends BaseValidator {

    @Autowired
    private AssetStatusService assetStatusService;

    public boolean supports(Class<?> aClass) {
        return AssetStatus.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        AssetStatus assetStatus = (AssetStatus) o;
        if (StringUtils.isBlank(assetStatus.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else {
            AssetStatus storedAssetStatus = assetStatusService.getByName(assetStatus.getName());
            // Ids are compared so that re-saving a status under its own name passes: stored id 3
            // against submitted id 3 is fine, but against 4 it is rejected. A new status with a
            // null id clashes with any stored match, and the stored id must be non-null.
            if (storedAssetStatus != null && !storedAssetStatus.getId().equals(assetStatus.getId())) {
                errors.rejectValue("name", "asset.status.validate.notunique", "Asset status name already exists");
            }
        }
    }

    public void setAssetStatusService(AssetStatusService assetStatusService) {
        this.assetStatusService = assetStatusService;
    }
}

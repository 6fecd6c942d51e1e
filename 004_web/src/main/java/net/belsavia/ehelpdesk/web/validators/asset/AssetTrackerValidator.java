/*
 * Checks an asset before it is saved: the asset number must be present and not used by another
 * stored asset, the name must be non-blank, and an asset type must be chosen.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component("assetTrackerValidator")
public class AssetTrackerValidator extends BaseValidator {

    @Autowired
    private AssetService assetService;

    public AssetTrackerValidator() {
    }

    public boolean supports(Class<?> aClass) {
        return Asset.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        Asset asset = (Asset) o;

        // The number check may stop at the required error, but the name and type checks below
        // always run, so one pass can report all three fields.
        if (StringUtils.isBlank(asset.getAssetNumber())) {
            errors.rejectValue("assetNumber", "global.fieldRequired", "This field cannot be empty");
        } else {
            Asset storedAsset = assetService.getAssetByAssetNumber(asset.getAssetNumber());
            // A match with the same id is the asset being edited, keeping its own number. A match
            // with another id, or any match for an asset with no id, rejects the number.
            if (storedAsset != null && !storedAsset.getId().equals(asset.getId())) {
                errors.rejectValue("assetNumber", "asset.validate.assetNumber.notunique", "This asset number is already in use");
            }
        }

        if (StringUtils.isBlank(asset.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        }

        if (asset.getAssetType() == null) {
            errors.rejectValue("assetType", "global.fieldRequired", "This field cannot be empty");
        }
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }
}

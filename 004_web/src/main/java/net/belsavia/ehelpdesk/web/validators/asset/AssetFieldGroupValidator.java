/*
 * Requires a non-blank field group name and rejects it when a different stored field group already
 * uses that name.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.service.asset.AssetFieldGroupService;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class AssetFieldGroupValidator extends BaseValidator {

    @Autowired
    private AssetFieldGroupService assetFieldGroupService;

    public boolean supports(Class<?> aClass) {
        return AssetFieldGroup.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        AssetFieldGroup assetFieldGroup = (AssetFieldGroup) o;
        if (StringUtils.isBlank(assetFieldGroup.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else {
            // The lookup by name returns the stored record or null. A match with the same id is
            // the group being edited, so saving it unchanged passes. A match with another id, or
            // any match when the submitted group has no id yet, is a clash.
            AssetFieldGroup storedAssetFieldGroup = assetFieldGroupService.getByName(assetFieldGroup.getName());
            if (storedAssetFieldGroup != null && !storedAssetFieldGroup.getId().equals(assetFieldGroup.getId())) {
                errors.rejectValue("name", "asset.fieldGroup.validate.notunique", "Field group name already exists");
            }
        }
    }

    public void setAssetFieldGroupService(AssetFieldGroupService assetFieldGroupService) {
        this.assetFieldGroupService = assetFieldGroupService;
    }
}

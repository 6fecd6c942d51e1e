/*
 * Requires a non-blank asset type name and rejects a name that the asset type service finds on a
 * different stored type.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class AssetTypeValidator extends BaseValidator {

    @Autowired
    private AssetTypeService assetTypeService;

    public boolean supports(Class<?> aClass) {
        return AssetType.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        AssetType assetType = (AssetType) o;
        if (StringUtils.isBlank(assetType.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else {
            // A null result means the name is free. A stored type with the submitted id is the
            // record being edited and passes. For example, stored id 2 against submitted id 2
            // passes, against 9 fails, and a new type with a null id fails on any match.
            AssetType storedAssetType = assetTypeService.getByName(assetType.getName());
            if (storedAssetType != null && !storedAssetType.getId().equals(assetType.getId())) {
                errors.rejectValue("name", "asset.type.validate.notunique", "Asset type name already exists");
            }
        }
    }

    public void setAssetTypeService(AssetTypeService assetTypeService) {
        this.assetTypeService = assetTypeService;
    }
}

/*
 * Validates an Asset submitted through the API. The inherited asset checks run first. Then the
 * asset's custom field values are scanned so that no custom field carries more than one value. The
 * constructor hands the injected AssetService to the parent through its setter, so the parent has
 * it before any validate call.
 */
package net.belsavia.ehelpdesk.web.api.validators;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.web.validators.asset.AssetTrackerValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class AssetApiValidator extends AssetTrackerValidator {

    @Autowired
    public AssetApiValidator(AssetService assetService) {
        super.setAssetService(assetService);
    }

    @Override
    public void validate(Object obj, Errors errors) {
        super.validate(obj, errors);

        Asset asset = (Asset) obj;

        if (asset.getCustomFieldValues() != null) {
            List<AssetCustomField> checkedCustomFields = new ArrayList<>();
            // Membership is tested with List.contains, so AssetCustomField equality decides what
            // counts as a duplicate. For example, three values for one field give two rejections,
            // one for each repeat after the first.
            for (AssetCustomFieldValue cfValue : asset.getCustomFieldValues()) {
                if (checkedCustomFields.contains(cfValue.getCustomField())) {
                    errors.rejectValue("customFieldValues", "", "Cannot have more than one AssetCustomFieldValue for same AssetCustomField");
                } else {
                    checkedCustomFields.add(cfValue.getCustomField());
                }
            }
        }
    }
}

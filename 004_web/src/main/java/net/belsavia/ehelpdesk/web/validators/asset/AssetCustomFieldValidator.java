/*
 * Validates asset custom field form objects and adjusts their names around duplicates. validate
 * requires a name and a type from a fixed list of six input types. checkIfFromDuplicate copies the
 * current name into oldName and strips a trailing "(n)" suffix. checkDuplicate repeats the
 * validation, then uses oldName to decide whether a name clash needs a new "(n)" suffix. Both
 * methods change the passed object and return it.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.service.asset.AssetCustomFieldService;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

@Component
public class AssetCustomFieldValidator extends BaseValidator {
	@Autowired
	AssetCustomFieldService assetCustomFieldService;

	public boolean supports(Class aClass) {
		return AssetCustomField.class.isAssignableFrom(aClass);
	}

	public void validate(Object o, Errors errors) {
		AssetCustomField acf = (AssetCustomField) o;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name",
				"global.fieldRequired", "This field cannot be empty");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "customFieldType",
				"global.fieldRequired", "This field cannot be empty");

		// The blank check keeps a missing type from also being reported as invalid, since
		// rejectIfEmptyOrWhitespace has already flagged it.
		if (StringUtils.isNotBlank(acf.getCustomFieldType())) {
			List<String> validTypes = Arrays.asList("checkbox", "date", "radio",
				"select", "text", "textarea");
			if (!validTypes.contains(acf.getCustomFieldType())) {
				errors.rejectValue("customFieldType",
					"asset.customField.customFieldType.invalid",
					"Invalid customFieldType");
			}
		}
	}

	public AssetCustomField checkDuplicate(Object o, Errors errors) {
		AssetCustomField acf = (AssetCustomField) o;

		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name",
				"global.fieldRequired", "This field cannot be empty");
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "customFieldType",
				"global.fieldRequired", "This field cannot be empty");

		if (StringUtils.isNotBlank(acf.getCustomFieldType())) {
			List<String> validTypes = Arrays.asList("checkbox", "date", "radio",
				"select", "text", "textarea");
			if (!validTypes.contains(acf.getCustomFieldType())) {
				errors.rejectValue("customFieldType",
					"asset.customField.customFieldType.invalid",
					"Invalid customFieldType");
			}
		}

		String assetCfName = acf.getName();
		String oldAssetCfName = acf.getOldName();

		Integer index = 1;

		// a name already in use gets the first free "(n)" suffix
		if(!(assetCfName.equals(oldAssetCfName))){
			if(assetCustomFieldService.isAssetCustomFieldNameExisting(assetCfName)){
				while(assetCustomFieldService.isAssetCustomFieldNameExisting(assetCfName+"("+index+")") && !(oldAssetCfName.equals(assetCfName+"("+index+")"))){
					index++;
				}
				assetCfName = assetCfName+"("+ index +")";
			}
		}

		acf.setName(assetCfName);

		return acf;
	}

	public AssetCustomField checkIfFromDuplicate(Object o) {
		AssetCustomField acf = (AssetCustomField) o;
		String assetCfName = acf.getName();

		acf.setOldName(assetCfName);

		// strip a trailing "(n)" suffix from the name
		Pattern pattern = Pattern.compile("\\((\\d+)\\)$");
		Matcher matcher = pattern.matcher(assetCfName);

		if(matcher.find()){
			assetCfName = assetCfName.replaceAll("\\((\\d+)\\)$","");
		}
		acf.setName(assetCfName);

		return acf;
	}
}

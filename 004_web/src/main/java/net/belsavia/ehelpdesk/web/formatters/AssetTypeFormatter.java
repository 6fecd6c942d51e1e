/*
 * Turns an AssetType into its id string, and an id string back into the AssetType returned by
 * AssetTypeService.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class AssetTypeFormatter implements Formatter<AssetType> {

    @Autowired
    private AssetTypeService assetTypeService;

    @Override
    public AssetType parse(String text, Locale locale) throws ParseException {
        // Blank input returns null; a value outside the int range, such as "3000000000", makes
        // Integer.valueOf throw NumberFormatException.
        if (StringUtils.isNotBlank(text)) {
            return assetTypeService.getById(Integer.valueOf(text));
        }

        return null;
    }

    @Override
    public String print(AssetType object, Locale locale) {
        // Output is just the id, e.g. "5", which parse accepts unchanged.
        return object == null ? "" : object.getId().toString();
    }
}

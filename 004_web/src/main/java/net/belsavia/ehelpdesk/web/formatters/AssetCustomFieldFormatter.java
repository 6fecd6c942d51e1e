/*
 * Spring Formatter that maps an AssetCustomField to its id text and back, loading the entity
 * through AssetCustomFieldService, so id 7 prints as "7" and parse("7") fetches id 7.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.service.asset.AssetCustomFieldService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class AssetCustomFieldFormatter implements Formatter<AssetCustomField> {

    @Autowired
    private AssetCustomFieldService assetCustomFieldService;

    @Override
    public AssetCustomField parse(String text, Locale locale) throws ParseException {
        // Blank or null text yields null; anything else goes to Integer.valueOf, so "abc" or " 7 "
        // throws NumberFormatException, not ParseException.
        if (StringUtils.isNotBlank(text)) {
            return assetCustomFieldService.getById(Integer.valueOf(text));
        }

        return null;
    }

    @Override
    public String print(AssetCustomField object, Locale locale) {
        // A null object prints as the empty string, which parse turns back into null.
        return object == null ? "" : object.getId().toString();
    }
}

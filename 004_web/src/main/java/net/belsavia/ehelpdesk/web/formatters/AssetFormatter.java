/*
 * Binds Asset form fields by id: print writes the asset's id, and parse reads an id and asks
 * AssetService.getAssetById for the asset.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.service.asset.AssetService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class AssetFormatter implements Formatter<Asset> {

    @Autowired
    private AssetService assetService;

    @Override
    public Asset parse(String text, Locale locale) throws ParseException {
        // Empty, whitespace-only or null input means no asset and returns null without calling the
        // service.
        if (StringUtils.isNotBlank(text)) {
            return assetService.getAssetById(Integer.valueOf(text));
        }

        return null;
    }

    @Override
    public String print(Asset object, Locale locale) {
        // Printing the empty string for null keeps the round trip symmetric with parse.
        return object == null ? "" : object.getId().toString();
    }
}

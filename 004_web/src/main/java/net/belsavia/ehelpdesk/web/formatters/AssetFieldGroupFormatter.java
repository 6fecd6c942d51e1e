/*
 * Converts between an AssetFieldGroup and the string form of its id for data binding, using
 * AssetFieldGroupService to load the group when text comes back from a request.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.service.asset.AssetFieldGroupService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class AssetFieldGroupFormatter implements Formatter<AssetFieldGroup> {

    @Autowired
    private AssetFieldGroupService assetFieldGroupService;

    @Override
    public AssetFieldGroup parse(String text, Locale locale) throws ParseException {
        // Only non-blank text is looked up; Integer.valueOf needs plain digits with an optional
        // sign, so "12" loads id 12 while "12a" throws NumberFormatException.
        if (StringUtils.isNotBlank(text)) {
            return assetFieldGroupService.getById(Integer.valueOf(text));
        }

        return null;
    }

    @Override
    public String print(AssetFieldGroup object, Locale locale) {
        // Assumes a non-null object carries an id, since getId() is dereferenced directly.
        return object == null ? "" : object.getId().toString();
    }
}

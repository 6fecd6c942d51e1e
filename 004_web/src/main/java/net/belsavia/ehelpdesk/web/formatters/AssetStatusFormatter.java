/*
 * Spring Formatter pairing AssetStatus with its numeric id, so a select box can submit "3" and the
 * bound property receives what AssetStatusService returns for id 3.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.service.asset.AssetStatusService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class AssetStatusFormatter implements Formatter<AssetStatus> {

    @Autowired
    private AssetStatusService assetStatusService;

    @Override
    public AssetStatus parse(String text, Locale locale) throws ParseException {
        // Non-numeric text makes Integer.valueOf throw NumberFormatException before the service is
        // reached.
        if (StringUtils.isNotBlank(text)) {
            return assetStatusService.getById(Integer.valueOf(text));
        }
        return null;
    }

    @Override
    public String print(AssetStatus object, Locale locale) {
        // Null prints as "", so an unset status renders as an empty value.
        return object == null ? "" : object.getId().toString();
    }
}

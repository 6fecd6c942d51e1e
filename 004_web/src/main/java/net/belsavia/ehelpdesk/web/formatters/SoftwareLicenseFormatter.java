/*
 * Lets Spring data binding map a license id string to the SoftwareLicense loaded by the autowired
 * service, and a license back to the text of its id.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.service.asset.SoftwareLicenseService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SoftwareLicenseFormatter implements Formatter<SoftwareLicense> {

    @Autowired
    private SoftwareLicenseService softwareLicenseService;

    public SoftwareLicense parse(String text, Locale locale) throws ParseException {
        if (StringUtils.isNotBlank(text)) {
            // The text is not trimmed, so " 7" or "abc" makes Integer.valueOf throw
            // NumberFormatException rather than the declared ParseException.
            Integer sfwId = Integer.valueOf(text);
            return softwareLicenseService.getById(sfwId);
        }else {
            return null;
        }
    }

    public String print(SoftwareLicense object, Locale locale) {
        return object == null ? "" : object.getId().toString();
    }
}

/*
 * Binds Vendor references in Spring forms by converting an id string to the vendor loaded through
 * the autowired service, and a vendor back to the text of its id.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.service.asset.VendorService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class VendorFormatter implements Formatter<Vendor> {

    @Autowired
    private VendorService vendorService;

    public Vendor parse(String text, Locale locale) throws ParseException {
        if (StringUtils.isNotBlank(text)) {
            Integer id = Integer.valueOf(text);
            return vendorService.getById(id);
        } else {
            return null;
        }
    }

    /**
     * The locale is ignored; the output is the plain id, or "" for null.
     */
    public String print(Vendor vendor, Locale locale) {
        return vendor == null ? "" : vendor.getId().toString();
    }
}

/*
 * Maps a SelfServicePortal to the text of its id and back, loading the portal from
 * SelfServicePortalService during parse, e.g. "6" gives the portal with id 6.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.SelfServicePortal;
import net.belsavia.ehelpdesk.service.SelfServicePortalService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SelfServicePortalFormatter implements Formatter<SelfServicePortal> {

    @Autowired
    private SelfServicePortalService selfServicePortalService;

    @Override
    public SelfServicePortal parse(String text, Locale locale) throws ParseException {
        // Only non-blank text is converted; Integer.valueOf throws NumberFormatException for
        // non-int text before the service is called.
        if (StringUtils.isNotBlank(text)) {
            return selfServicePortalService.getById(Integer.valueOf(text));
        }

        return null;
    }

    @Override
    public String print(SelfServicePortal object, Locale locale) {
        // Relies on a non-null portal having an id, since getId() is dereferenced.
        return object == null ? "" : object.getId().toString();
    }
}

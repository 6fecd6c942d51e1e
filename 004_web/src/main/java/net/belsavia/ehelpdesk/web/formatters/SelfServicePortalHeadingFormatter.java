/*
 * Converts between a SelfServicePortalHeading and the text of its id, so Spring data binding can
 * turn a submitted id into the entity and render the entity back as its id. parse looks the id up
 * through the autowired service, and print writes the id.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;
import net.belsavia.ehelpdesk.service.SelfServicePortalHeadingService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SelfServicePortalHeadingFormatter implements Formatter<SelfServicePortalHeading> {

    @Autowired
    private SelfServicePortalHeadingService selfServicePortalHeadingService;

    public SelfServicePortalHeading parse(String text, Locale locale) throws ParseException {
        // Null, empty or whitespace-only text returns null without calling the service.
        if (StringUtils.isNotBlank(text)) {
            Integer id = Integer.valueOf(text);
            return selfServicePortalHeadingService.getById(id);
        } else {
            return null;
        }
    }

    public String print(SelfServicePortalHeading object, Locale locale) {
        return object == null ? "" : object.getId().toString();
    }
}

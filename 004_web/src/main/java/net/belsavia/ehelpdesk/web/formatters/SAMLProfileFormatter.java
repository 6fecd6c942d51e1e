/*
 * Lets a SAMLProfile be bound by id: print emits the profile's id, and parse loads the profile for
 * a submitted id from SAMLProfileService.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.SAMLProfile;
import net.belsavia.ehelpdesk.service.SAMLProfileService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class SAMLProfileFormatter implements Formatter<SAMLProfile> {

    @Autowired
    private SAMLProfileService samlProfileService;

    @Override
    public SAMLProfile parse(String text, Locale locale) throws ParseException {
        // Blank or null text returns null; other text goes through Integer.valueOf, which throws
        // NumberFormatException for anything that is not an int.
        if (StringUtils.isNotBlank(text)) {
            return samlProfileService.getSAMLProfileById(Integer.valueOf(text));
        }

        return null;
    }

    @Override
    public String print(SAMLProfile object, Locale locale) {
        // Prints "" for null and the id otherwise, the form parse reads back.
        return object == null ? "" : object.getId().toString();
    }
}

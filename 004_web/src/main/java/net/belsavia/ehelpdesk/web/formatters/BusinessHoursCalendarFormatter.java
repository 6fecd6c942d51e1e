/*
 * Lets forms bind a BusinessHoursCalendar by id: the calendar prints as its id, and submitted id
 * text is resolved with BusinessHoursService.getById.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class BusinessHoursCalendarFormatter implements Formatter<BusinessHoursCalendar> {

    @Autowired
    BusinessHoursService bhcService;

    @Override
    public BusinessHoursCalendar parse(String text, Locale locale) throws ParseException {
        // Blank text means no calendar; other text must parse as an int, or parseInt throws
        // NumberFormatException.
        if (StringUtils.isNotBlank(text)) {
            return bhcService.getById(Integer.parseInt(text));
        }
        return null;
    }

    @Override
    public String print(BusinessHoursCalendar object, Locale locale) {
        return object == null ? "" : object.getId().toString();
    }
}

/*
 * Maps a Holiday to the text of its id and back, fetching the holiday from HolidayService when
 * parsing.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.sla.Holiday;
import net.belsavia.ehelpdesk.service.sla.HolidayService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class HolidayFormatter implements Formatter<Holiday> {
    
    @Autowired
    private HolidayService holidayService;

    @Override
    public Holiday parse(String text, Locale locale) throws ParseException {
        // Both "  " and null count as blank and give null; "15" loads id 15, while "1.5" throws
        // NumberFormatException from Integer.valueOf.
        if (StringUtils.isNotBlank(text)) {
            return holidayService.getById(Integer.valueOf(text));
        }
        return null;
    }

    @Override
    public String print(Holiday h, Locale locale) {
        // The empty string stands for no holiday, matching parse's null.
        return h == null ? "" : h.getId().toString();
    }
}

/*
 * Represents a HolidaySchedule by its id so forms can submit it as text; HolidayScheduleService
 * supplies the schedule when the id is parsed back.
 */
package net.belsavia.ehelpdesk.web.formatters;

import java.text.ParseException;
import java.util.Locale;

import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;
import net.belsavia.ehelpdesk.service.sla.HolidayScheduleService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.Formatter;

public class HolidayScheduleFormatter implements Formatter<HolidaySchedule> {
    
    @Autowired
    private HolidayScheduleService holidayScheduleService;

    @Override
    public HolidaySchedule parse(String text, Locale locale) throws ParseException {
        // Only non-blank text reaches Integer.valueOf and the service; anything that is not an int
        // throws NumberFormatException.
        if (StringUtils.isNotBlank(text)) {
            return holidayScheduleService.getById(Integer.valueOf(text));
        }
        return null;
    }

    @Override
    public String print(HolidaySchedule h, Locale locale) {
        // Null maps to "", the same value parse treats as no schedule.
        return h == null ? "" : h.getId().toString();
    }
}

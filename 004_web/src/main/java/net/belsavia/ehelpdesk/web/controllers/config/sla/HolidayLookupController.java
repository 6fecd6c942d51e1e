/*
 * Answers JSON lookups of the Jollyday region hierarchy. Given a country code, it returns that
 * country's top-level sub-regions; given a country and one top-level code, it returns that
 * region's sub-regions. Both endpoints walk HolidayManager's CalendarHierarchy down from the
 * country root. getChildrenMap then turns the relevant children into a code-to-description map in
 * the request locale, which is returned with status 200.
 */
package net.belsavia.ehelpdesk.web.controllers.config.sla;

import de.jollyday.CalendarHierarchy;
import de.jollyday.HolidayCalendar;
import de.jollyday.HolidayManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.belsavia.ehelpdesk.common.utils.MapUtils;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sla/businessHours/holidayLookup")
public class HolidayLookupController {

    @RequestMapping("/countries/{code}/topLevelCodes")
    @ResponseBody
    public ResponseEntity<Map<String, String>> getCodesForCountry(@PathVariable("code") String code) {

        HolidayCalendar holidayCalendar = getHolidayCalendarForCode(code);
        HolidayManager mgr = HolidayManager.getInstance(holidayCalendar);
        CalendarHierarchy hier = mgr.getCalendarHierarchy();

        // The root's children are the first level below the country, so only that one level comes
        // back; deeper codes come from getSecondLevelCodes.
        Map<String, CalendarHierarchy> children = hier.getChildren();
        Map<String, String> codes = getChildrenMap(children);

        return new ResponseEntity(codes, HttpStatus.OK);
    }

    @RequestMapping("/countries/{countryCode}/topLevelCodes/{topLevelCode}/codes")
    @ResponseBody
    public ResponseEntity<Map<String, String>> getSecondLevelCodes(@PathVariable("countryCode") String countryCode,
                                                          @PathVariable("topLevelCode") String topLevelCode) {

        HolidayCalendar holidayCalendar = getHolidayCalendarForCode(countryCode);
        HolidayManager mgr = HolidayManager.getInstance(holidayCalendar);
        CalendarHierarchy hier = mgr.getCalendarHierarchy();

        Map<String, CalendarHierarchy> children = hier.getChildren();
        // topLevelCode has to be one of the keys among the country's children; the children of
        // that entry form the returned second level.
        CalendarHierarchy childHier = children.get(topLevelCode);
        Map<String, String> codes = getChildrenMap(childHier.getChildren());

        return new ResponseEntity(codes, HttpStatus.OK);
    }

    private Map<String, String> getChildrenMap(Map<String, CalendarHierarchy> children) {
        Map<String, String> codes = new HashMap<>();
        // Descriptions use the locale Spring resolved for the current request, so the same code
        // can carry different labels for different users.
        Locale locale = LocaleContextHolder.getLocale();
        for (Map.Entry<String, CalendarHierarchy> entry : children.entrySet()) {
            codes.put(entry.getKey(), entry.getValue().getDescription(locale));
        }
        // The map is replaced by the result of MapUtils.sortByValue, and that result is what the
        // response serializes.
        codes = MapUtils.sortByValue(codes);
        return codes;
    }

    private HolidayCalendar getHolidayCalendarForCode(String code) {
        for (HolidayCalendar calendar : HolidayCalendar.values()) {
            // Ids are compared with exact, case-sensitive equals; null is returned when no
            // calendar matches.
            if (calendar.getId().equals(code)) {
                return calendar;
            }
        }
        return null;
    }
}

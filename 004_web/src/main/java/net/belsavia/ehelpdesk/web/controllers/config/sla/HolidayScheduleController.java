/*
 * Manages holiday schedules under a business-hours calendar: creating one in a dialog with a
 * suggested year, editing, deleting, and importing a country's public holidays from Jollyday. The
 * import GET renders the country list from getHolidayCalendarMap with an empty
 * HolidayCalendarLocationForm. The import POST turns the posted codes into a Jollyday calendar and
 * region path and fetches holidays for the schedule's year. It skips any holiday whose day falls
 * on or inside an existing holiday, then saves the schedule once. New schedules persist by being
 * added to the calendar, which is saved through BusinessHoursService; edits and imports save the
 * schedule through HolidayScheduleService.
 */
package net.belsavia.ehelpdesk.web.controllers.config.sla;

import de.jollyday.Holiday;
import de.jollyday.HolidayCalendar;
import de.jollyday.HolidayManager;
import de.jollyday.util.ResourceUtil;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.common.utils.MapUtils;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;
import net.belsavia.ehelpdesk.service.sla.HolidayScheduleService;
import net.belsavia.ehelpdesk.web.validators.sla.HolidayScheduleValidator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * A controller for Holiday Schedules.
 *
 * @see HolidaySchedule
 * @see BusinessHoursService
 */
@Controller
@RequestMapping("/sla/businessHours/{bhc}/holidaySchedules")
public class HolidayScheduleController extends ApplicationObjectSupport {

    private final Log log = LogFactory.getLog(getClass());

    @Autowired
    private BusinessHoursService bhcService;

    @Autowired
    private HolidayScheduleService holidayScheduleService;

    @Autowired
    private HolidayScheduleValidator holidayScheduleValidator;


    @RequestMapping(value = "/newdialog", method = RequestMethod.GET)
    public String newDialog(Model model,
                            @PathVariable("bhc") BusinessHoursCalendar bhc,
                            HttpServletRequest request) {

        // bootstrap a holidaySchedule with a default year
        HolidaySchedule holidaySchedule = new HolidaySchedule();
        // The calendar from the path is attached so the dialog's model object already knows its
        // parent.
        holidaySchedule.setBusinessHoursCalendar(bhc);

        // default year logic
        int defaultYear = -1;
        for (HolidaySchedule schedule : bhc.getHolidaySchedules()) {
            // find the biggest year
            if (schedule.getScheduleYear() > defaultYear) {
                defaultYear = schedule.getScheduleYear();
            }
        }

        // bump up one year
        if (defaultYear > -1) {
            // The suggestion is one past the largest existing year; schedules for years N and N+3
            // give N+4.
            defaultYear++;
        } else {
            // wasn't any valid years. use this year
            Calendar cal = Calendar.getInstance();
            // With no schedules, the current year from the JVM's default calendar is used.
            defaultYear = cal.get(Calendar.YEAR);
        }

        holidaySchedule.setScheduleYear(defaultYear);
        model.addAttribute("holidaySchedule", holidaySchedule);

        return "sla/businessHours/holidaySchedules/newdialog";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("holidaySchedule") HolidaySchedule holidaySchedule,
                       BindingResult result,
                       @PathVariable("bhc") BusinessHoursCalendar bhc,
                       HttpServletRequest request) {

        // The parent calendar is attached before validation, so HolidayScheduleValidator sees
        // which calendar the schedule belongs to.
        holidaySchedule.setBusinessHoursCalendar(bhc);
        holidayScheduleValidator.validate(holidaySchedule, result);

        if (result.hasErrors()) {
            return "sla/businessHours/holidaySchedules/newdialog";
        }

        // Persistence goes through the calendar: the schedule is added to it and the calendar is
        // saved with BusinessHoursService.
        bhc.addHolidaySchedule(holidaySchedule);
        bhcService.save(bhc);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));

        // Success also returns the dialog view rather than redirecting, so the dialog re-renders
        // with the flash message set.
        return "sla/businessHours/holidaySchedules/newdialog";
    }

    @RequestMapping(value = "/{holidaySchedule}/edit", method = RequestMethod.GET)
    public String editForm(@PathVariable("holidaySchedule") HolidaySchedule holidaySchedule, Model model) {
        model.addAttribute("holidaySchedule", holidaySchedule);
        return "sla/businessHours/holidaySchedules/form";
    }

    @RequestMapping(value = "/{holidaySchedule}", method = RequestMethod.POST)
    public String update(@Valid @ModelAttribute("holidaySchedule") HolidaySchedule holidaySchedule,
                         BindingResult result, HttpServletRequest request) {
        holidayScheduleValidator.validate(holidaySchedule, result);

        if (result.hasErrors()) {
            return "sla/businessHours/holidaySchedules/form";
        }

        // Updates save the schedule directly. The redirect reads the calendar id from the
        // schedule, so the bound schedule must still reference its calendar.
        holidayScheduleService.save(holidaySchedule);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/config/sla/businessHours/" + holidaySchedule.getBusinessHoursCalendar().getId() + "/holidaySchedules/" + holidaySchedule.getId() + "/edit";
    }

    @RequestMapping(value = "/delete/{holidaySchedule}", method = RequestMethod.POST)
    public void delete(@PathVariable("holidaySchedule") HolidaySchedule schedule,
                       HttpServletResponse response) {
        // No view is rendered; the caller receives only the 200 status after the service delete
        // returns.
        holidayScheduleService.delete(schedule);

        response.setStatus(HttpServletResponse.SC_OK);
    }

    @RequestMapping(value = "/{holidaySchedule}/addstandardholidays", method = RequestMethod.GET)
    public String addStandardHolidaysForm(@PathVariable("holidaySchedule") HolidaySchedule holidaySchedule, Model model) {
        model.addAttribute("holidaySchedule", holidaySchedule);

        // The country map goes into the model on every render of this view, here and in the POST
        // error branch.
        Map<String, String> holidayCalendars = getHolidayCalendarMap();
        model.addAttribute("holidayCalendars", holidayCalendars);

        HolidayCalendarLocationForm form = new HolidayCalendarLocationForm();
        model.addAttribute("holidayCalendarLocationForm", form);

        return "sla/businessHours/holidaySchedules/addstandardholidays";
    }

    @RequestMapping(value = "/{holidaySchedule}/addstandardholidays", method = RequestMethod.POST)
    public String addStandardHolidaysForm(@Valid @ModelAttribute HolidayCalendarLocationForm form,
                                          BindingResult result,
                                          @PathVariable("holidaySchedule") HolidaySchedule holidaySchedule,
                                          Model model, HttpServletRequest request) {
        // When the country code is missing, the schedule and the country list are put back into
        // the model, because the model built by the GET does not carry over to this request.
        if(result.hasErrors()) {
            model.addAttribute("holidaySchedule", holidaySchedule);

            Map<String, String> holidayCalendars = getHolidayCalendarMap();
            model.addAttribute("holidayCalendars", holidayCalendars);

            return "sla/businessHours/holidaySchedules/addstandardholidays";
        }
        // The posted country code selects the Jollyday calendar whose manager supplies the
        // holidays.
        HolidayCalendar holidayCalendar = getHolidayCalendarForCode(form.getCountryCode());
        HolidayManager mgr = HolidayManager.getInstance(holidayCalendar);

        List<String> args = new ArrayList<>();
        // The region codes form a path below the country, and code2 is used only when code1 is
        // present. A blank code1 with a set code2 therefore yields country-wide holidays, while
        // both set yields the holidays of the two-level region.
        if(StringUtils.isNotBlank(form.getCode1())) {
            args.add(form.getCode1());
            if (StringUtils.isNotBlank(form.getCode2())) {
                args.add(form.getCode2());
            }
        }

        // Only the schedule's own year is requested, so every imported holiday falls within that
        // year.
        Set<Holiday> holidays = mgr.getHolidays(
                                  holidaySchedule.getScheduleYear(),
                                  args.toArray(new String[args.size()])
        );

        net.belsavia.ehelpdesk.domain.sla.Holiday hol;

        Locale locale = LocaleContextHolder.getLocale();

        for(Holiday holiday : holidays) {
            hol = new net.belsavia.ehelpdesk.domain.sla.Holiday();

            ZoneId defaultZoneId = ZoneId.systemDefault();
            // Each Jollyday LocalDate becomes a Date at midnight in the JVM default zone, the same
            // zone the Calendar instances in holidayDateExistsForSchedule use, so the day
            // comparisons line up.
            Date date = Date.from(holiday.getDate().atStartOfDay(defaultZoneId).toInstant());

            // Days already covered by a holiday in the schedule are only logged and skipped, so an
            // import never replaces an existing entry.
            if(!holidayDateExistsForSchedule(holidaySchedule, date)) {
                log.info("creating holiday " + date + " for " + holidaySchedule.getScheduleYear() + " schedule");
                hol.setHolidayDate(date);
                // The name is Jollyday's description in the request locale; no end date is set, so
                // each imported holiday covers a single day.
                hol.setName(holiday.getDescription(locale));

                holidaySchedule.addHoliday(hol);
            }
            else {
                log.info("holiday date " + holiday.getDate().toString() + " already exists for " + holidaySchedule.getScheduleYear() + " schedule ");
            }
        }

        // One save after the loop persists all added holidays together, and it runs even when
        // nothing was added.
        holidayScheduleService.save(holidaySchedule);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        // Success returns to the import view rather than redirecting, with the success flash set.
        return "sla/businessHours/holidaySchedules/addstandardholidays";
    }

    private boolean holidayDateExistsForSchedule(HolidaySchedule holidaySchedule, Date date) {
        // Reports true when the date falls on any holiday's start day or, for holidays with an end
        // date, strictly between the start and end instants or on the end day.
        boolean exists = false;

        for(net.belsavia.ehelpdesk.domain.sla.Holiday holiday : holidaySchedule.getHolidays()) {
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(date);

            Calendar calHolidayDate = Calendar.getInstance();
            calHolidayDate.setTime(holiday.getHolidayDate());

            if(isSameDay(calDate, calHolidayDate)) {
                exists = true;
                break;
            }

            // A holiday without an end date can match only on its start day, which was already
            // checked above.
            if(holiday.getHolidayDateEnd() == null) {
                continue;
            }

            Calendar calHolidayDateEnd = Calendar.getInstance();
            calHolidayDateEnd.setTime(holiday.getHolidayDateEnd());

            // Example: for a holiday running from day 10 to day 12 at midnight, day 11 at midnight
            // lies after the start and before the end, and day 12 matches the end through
            // isSameDay, so both count; day 13 does not.
            if((calDate.after(calHolidayDate) && calDate.before(calHolidayDateEnd)) ||
                    isSameDay(calDate, calHolidayDateEnd)) {
                exists = true;
                break;
            }

        }

        return exists;
    }

    private boolean isSameDay(Calendar cal1, Calendar cal2) {
      if (cal1 == null || cal2 == null) {
           throw new IllegalArgumentException("The dates must not be null");
      }
      // Comparing era, year and day-of-year in each Calendar's own zone ignores the time of day,
      // so two instants on the same local day match.
      return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                        cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    private HolidayCalendar getHolidayCalendarForCode(String code) {
        for(HolidayCalendar calendar : HolidayCalendar.values()) {
            // Ids are compared with exact equals against every Jollyday HolidayCalendar; null is
            // returned when none matches.
            if(calendar.getId().equals(code)) {
                return calendar;
            }
        }
        return null;
    }

    private Map<String, String> getHolidayCalendarMap() {
        // The set of countries offered for import is fixed by these keys.
        Map<String, String> m = new HashMap<>();

        m.put("AR", "Argentina");
        m.put("AU", "Australia");
        m.put("AT", "Austria");
        m.put("BE", "Belgium");
        m.put("BG", "Bulgaria");
        m.put("BA", "Bosnia-Herzegovina");
        m.put("BR", "Brazil");
        m.put("CA", "Canada");
        m.put("CZ", "Czech Republic");
        m.put("DK", "Denmark");
        m.put("FI", "Finland");
        m.put("FR", "France");
        m.put("DE", "Germany");
        m.put("IE", "Ireland");
        m.put("IT", "Italy");
        m.put("NL", "Netherlands");
        m.put("NO", "Norway");
        m.put("ES", "Spain");
        m.put("SE", "Sweden");
        m.put("CH", "Switzerland");
        m.put("UA", "Ukraine");
        m.put("GB", "United Kingdom");
        m.put("US", "United States");

        Locale locale = LocaleContextHolder.getLocale();
        ResourceUtil resourceUtil = new ResourceUtil();

        Map<String, String> translatedMap = new HashMap<>();
        for(String key : m.keySet()) {
            // Each label is the country description ResourceUtil gives for the request locale,
            // keyed by the same code the form posts back as countryCode.
            translatedMap.put(key, resourceUtil.getCountryDescription(locale, key));
        }

        // The map passes through MapUtils.sortByValue, and the returned map is what the view
        // lists.
        translatedMap = MapUtils.sortByValue(translatedMap);

        return translatedMap;
    }
}

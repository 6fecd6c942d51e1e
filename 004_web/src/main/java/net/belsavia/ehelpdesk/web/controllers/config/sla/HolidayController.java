/*
 * Handles creating, editing and deleting single holidays nested under a holiday schedule, whose
 * calendar id and schedule id appear in every URL. Dates bind from yyyy-MM-dd text. Each save runs
 * bean validation and then HolidayValidator into one BindingResult. Successful saves persist
 * through the parent schedule via HolidayScheduleService rather than saving the holiday directly.
 * Afterwards the browser is redirected to the holiday's edit page, with the path rebuilt from the
 * schedule's calendar id, the schedule id and the holiday id.
 */
package net.belsavia.ehelpdesk.web.controllers.config.sla;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.sla.Holiday;
import net.belsavia.ehelpdesk.domain.sla.HolidaySchedule;
import net.belsavia.ehelpdesk.service.sla.HolidayScheduleService;
import net.belsavia.ehelpdesk.service.sla.HolidayService;
import net.belsavia.ehelpdesk.web.validators.sla.HolidayValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The controller for holiday calendar Holidays.
 *
 * @see Holiday
 * @see HolidayService
 */
@Controller
@RequestMapping("/sla/businessHours/{bhc}/holidaySchedules/{holidaySchedule}/holidays")
public class HolidayController extends ApplicationObjectSupport {

    @Autowired
    private HolidayScheduleService holidayScheduleService;

    @Autowired
    private HolidayService holidayService;

    @Autowired
    private HolidayValidator holidayValidator;

    /**
     * Initialize data binding for dates.
     *
     * @param binder the Web data binder
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // A fresh SimpleDateFormat is built for each binder because that class is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing makes an impossible month or day-of-month fail binding instead of rolling
        // over into the next month.
        dateFormat.setLenient(false);
        // The true flag binds an empty field as null instead of raising a conversion error, which
        // leaves any required-date rule to validation.
        binder.registerCustomEditor(Date.class, new CustomDateEditor(dateFormat, true));
    }

    @RequestMapping(value = "/new", method = RequestMethod.GET)
    public String newForm(Model model,
                          @PathVariable("holidaySchedule") HolidaySchedule holidaySchedule){
        Holiday holiday = new Holiday();
        // The schedule from the path is attached before the form renders, so the model object
        // already references its parent.
        holiday.setHolidaySchedule(holidaySchedule);
        model.addAttribute("holiday", holiday);
        return "sla/businessHours/holidaySchedules/holidays/form";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String create(@Valid @ModelAttribute("holiday") Holiday holiday,
                         BindingResult result,
                         @PathVariable("holidaySchedule") HolidaySchedule holidaySchedule,
                         HttpServletRequest request) {
        // The parent is set before validation, so the validator receives a holiday that already
        // references its schedule.
        holiday.setHolidaySchedule(holidaySchedule);
        holidayValidator.validate(holiday, result);

        if (result.hasErrors()) {
            return "sla/businessHours/holidaySchedules/holidays/form";
        }

        // The holiday is added to the schedule and the schedule is saved, so persistence flows
        // through the parent. holiday.getId() in the redirect is read only after this save.
        holidaySchedule.addHoliday(holiday);
        holidayScheduleService.save(holidaySchedule);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/config/sla/businessHours/"+ holidaySchedule.getBusinessHoursCalendar().getId()
               + "/holidaySchedules/"+ holidaySchedule.getId()
                + "/holidays/"+ holiday.getId()  +"/edit";
    }

    @RequestMapping(value = "/{holiday}/edit", method = RequestMethod.GET)
    public String editForm(@PathVariable("holiday") Holiday holiday, Model model) {
        model.addAttribute("holiday", holiday);
        return "sla/businessHours/holidaySchedules/holidays/form";
    }

    @RequestMapping(value = "/{holiday}", method = RequestMethod.POST)
    public String update(@Valid @ModelAttribute("holiday") Holiday holiday,
                         BindingResult result,
                         @PathVariable("holidaySchedule") HolidaySchedule holidaySchedule,
                         HttpServletRequest request) {

        holidayValidator.validate(holiday, result);

        if (result.hasErrors()) {
            return "sla/businessHours/holidaySchedules/holidays/form";
        }

        // The edited holiday is handed to the schedule again and the schedule saved, so updates
        // also persist through the parent.
        holidaySchedule.addHoliday(holiday);
        holidayScheduleService.save(holidaySchedule);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        // The redirect path needs the schedule's calendar, so the schedule from the path must
        // reference one.
        return "redirect:/config/sla/businessHours/"+ holidaySchedule.getBusinessHoursCalendar().getId()
                + "/holidaySchedules/"+ holidaySchedule.getId()
                + "/holidays/"+ holiday.getId()  +"/edit";
    }

    @RequestMapping(value = "/delete/{holiday}", method = RequestMethod.POST)
    public void delete(@PathVariable("holiday") Holiday holiday, HttpServletResponse response) {
        // Deletion goes straight through HolidayService, not through the schedule, and the caller
        // receives only a 200 status.
        holidayService.delete(holiday);

        response.setStatus(HttpServletResponse.SC_OK);
    }
}

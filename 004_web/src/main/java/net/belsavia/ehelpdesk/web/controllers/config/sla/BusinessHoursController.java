/*
 * Serves the admin pages that list, create, edit and delete business-hours calendars, and hands
 * persistence to BusinessHoursService. Create and update both apply the bean-validation
 * constraints during binding and then BusinessHoursCalendarValidator on the same BindingResult.
 * Any error re-renders the shared form. Otherwise the calendar is saved, a success message is put
 * under the "flash.success" request attribute, and the browser is redirected to the calendar's
 * edit page. Delete renders no view and answers with a status code only.
 */
package net.belsavia.ehelpdesk.web.controllers.config.sla;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;
import net.belsavia.ehelpdesk.web.validators.sla.BusinessHoursCalendarValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * A controller for Business Hours Calendars.
 *
 * @see BusinessHoursCalendar
 * @see BusinessHoursService
 */

@Controller
@RequestMapping("/sla/businessHours")
public class BusinessHoursController extends ApplicationObjectSupport {

    @Autowired
    private BusinessHoursService businessHoursService;

    @Autowired
    private BusinessHoursCalendarValidator businessHoursCalendarValidator;

    @RequestMapping(method = RequestMethod.GET)
    public String index(Model model) {

        // Every calendar is loaded for the index view; nothing here filters or pages the list.
        List<BusinessHoursCalendar> bhcList = businessHoursService.getAllCalendars();
        model.addAttribute("bhcList", bhcList);

        return "sla/businessHours/index";
    }

    @RequestMapping(value = "/new", method = RequestMethod.GET)
    public String newForm(Model model) {
        // The model key "bhc" matches the @ModelAttribute name used by save and update, so the
        // same form view binds in every flow.
        model.addAttribute("bhc", new BusinessHoursCalendar());
        return "sla/businessHours/form";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String save(@Valid @ModelAttribute("bhc") BusinessHoursCalendar bhc,
                       BindingResult result, HttpServletRequest request) {

        // The validator adds its errors to the result that already holds any @Valid violations, so
        // one hasErrors check covers both kinds.
        businessHoursCalendarValidator.validate(bhc, result);

        if (result.hasErrors()) {
            return "sla/businessHours/form";
        }

        // Only newly created calendars are forced active; update keeps the active flag as bound
        // from the request.
        bhc.setActive(true);
        businessHoursService.save(bhc);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        // getId() is read after save, so the redirect uses whatever id the saved calendar carries.
        return "redirect:/config/sla/businessHours/" + bhc.getId() + "/edit";
    }

    @RequestMapping(value = "/{bhc}/edit", method = RequestMethod.GET)
    public String editForm(@PathVariable("bhc") BusinessHoursCalendar bhc, Model model) {
        model.addAttribute("bhc", bhc);
        return "sla/businessHours/form";
    }

    @RequestMapping(value = "/{bhc}", method = RequestMethod.POST)
    public String update(@Valid @ModelAttribute("bhc") BusinessHoursCalendar bhc,
                          BindingResult result, HttpServletRequest request) {
        businessHoursCalendarValidator.validate(bhc, result);

        if (result.hasErrors()) {
            return "sla/businessHours/form";
        }

        businessHoursService.save(bhc);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/config/sla/businessHours/" + bhc.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/delete/{id}")
    public void delete(@PathVariable("id") BusinessHoursCalendar bhc,
                       HttpServletResponse response) {

        // The caller gets only the 200 status after delete returns; an exception from the service
        // escapes before the status is set.
        businessHoursService.delete(bhc);

        response.setStatus(HttpServletResponse.SC_OK);
    }
}

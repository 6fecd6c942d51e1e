/*
 * Shows and saves the RecurrenceSchedule of a TicketTemplateMaster. The form opens as a page and
 * is submitted as a POST that answers in JSON. Before each request, getRecurrenceSchedule resolves
 * the model attribute schedule from the ticketTemplateMasterId parameter. It uses the master's
 * existing schedule, or a new default one linked to the master in both directions. The POST binds
 * fields onto that object, validates it, and either writes the error messages or saves the master,
 * which carries the schedule.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.RecurrenceSchedule;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.service.TemplateMasterService;
import net.belsavia.ehelpdesk.web.controllers.AbstractPageController;
import net.belsavia.ehelpdesk.web.validators.RecurrenceScheduleValidator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * <p>A form controller for the RecurrenceSchedule of a ticket template master. The
 * submitted schedule is validated and the result is written back as JSON.</p>
 *
 * @see net.belsavia.ehelpdesk.web.validators.RecurrenceScheduleValidator
 * @see net.belsavia.ehelpdesk.domain.RecurrenceSchedule
 */
@Controller
public class TemplateMasterRecurrenceFormController extends AbstractPageController {

    private static final String PAGE_URL_MAPPING = "/templateMasterRecurrenceEdit.glml";
    private static final String FORM_MODEL_ATTRIBUTE_NAME = "schedule";

    @Autowired
    private TemplateMasterService templateMasterService;
	@Autowired
	private RecurrenceScheduleValidator recurrenceScheduleValidator;

    /**
     * Supplies the form's schedule by calling #formBackingObject().
     *
     * @param request
     * @return RecurrenceSchedule
     * @throws Exception
     */
    @ModelAttribute(FORM_MODEL_ATTRIBUTE_NAME)
    RecurrenceSchedule getRecurrenceSchedule(HttpServletRequest request) throws Exception{
        return formBackingObject(request);
    }

    @RequestMapping(method = RequestMethod.GET, value = PAGE_URL_MAPPING)
    public String getForm(HttpServletRequest request, Model model) throws Exception {

        // The model already holds the schedule from getRecurrenceSchedule, so this handler only
        // names the view.
        return "ticketTemplates/templateMasterRecurrenceEdit";
    }

    protected RecurrenceSchedule formBackingObject(HttpServletRequest request) throws Exception {
        // A non-numeric value makes ServletRequestUtils throw ServletRequestBindingException; an
        // absent parameter gives null.
        Integer templateMasterId = ServletRequestUtils.getIntParameter(request, "ticketTemplateMasterId");

        TicketTemplateMaster templateMaster = templateMasterService.getById(templateMasterId);

        RecurrenceSchedule recurrenceSchedule;
        if (templateMaster.getRecurrenceSchedule() != null) {
            recurrenceSchedule = templateMaster.getRecurrenceSchedule();
        }
        else {
            // A master without a schedule gets one filled with fixed starting values and a range
            // start of the current time. Nothing is stored until submitForm saves the master.
            recurrenceSchedule = new RecurrenceSchedule();

            recurrenceSchedule.setPattern(1);
            recurrenceSchedule.setDailyInterval(1);
            recurrenceSchedule.setWeeklyInterval(1);
            recurrenceSchedule.setMonthlySchedule(1);
            recurrenceSchedule.setMonthlyDayOfMonth(1);
            recurrenceSchedule.setMonthlyDayOfMonthOccurrence(1);
            recurrenceSchedule.setYearlySchedule(1);
            recurrenceSchedule.setYearlyDayOfYearDay(1);
            recurrenceSchedule.setYearlyDayOfYearMonth(1);
            recurrenceSchedule.setRangeStartDate(new Date());
            recurrenceSchedule.setRangeEnd(3);

            // Links are set on both sides so that saving the master in submitForm also reaches the
            // new schedule.
            recurrenceSchedule.setTicketTemplateMaster(templateMaster);
            templateMaster.setRecurrenceSchedule(recurrenceSchedule);
        }

        return recurrenceSchedule;
    }

    @RequestMapping(method = RequestMethod.POST, value = PAGE_URL_MAPPING)
    public String submitForm(@ModelAttribute(FORM_MODEL_ATTRIBUTE_NAME) RecurrenceSchedule schedule,
                             BindingResult bindingResult,
                             HttpServletRequest request, HttpServletResponse response, Model model) throws Exception {

        // Validator errors are added to the same BindingResult as any type-conversion errors from
        // binding, so both kinds appear in the JSON list.
        recurrenceScheduleValidator.validate(schedule, bindingResult);

        if (bindingResult.hasErrors()) {
            if(logger.isDebugEnabled()){
                logger.debug("Data binding errors: " + bindingResult.getErrorCount());
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", "error");

            List<String> errorMsgs = new ArrayList<String>();

            for (ObjectError objectError : bindingResult.getAllErrors()) {
                // Only the error code is resolved, without arguments or a default message, so any
                // error code missing from the message source makes this lookup throw.
                String msg = this.getMessageSourceAccessor().getMessage(objectError.getCode());

                errorMsgs.add(msg);
            }

            jsonObject.put("errors", new JSONArray(errorMsgs));

            response.setContentType("application/json");
            try {
                response.getWriter().print(jsonObject.toString());
            } catch (IOException e) {
                logger.error("error writing response", e);
                throw new RuntimeException(e);
            }

            // Returning a null view while taking HttpServletResponse tells Spring MVC the handler
            // wrote the response itself.
            return null;
        }
        else {
            logger.debug("No errors -> processing submit");

            TicketTemplateMaster ticketTemplateMaster = schedule.getTicketTemplateMaster();
            // The master is saved instead of the schedule; the schedule is reached through the
            // link set up in formBackingObject or loaded with the master.
            templateMasterService.save(ticketTemplateMaster);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", "success");

            response.setContentType("application/json");
            try {
                response.getWriter().print(jsonObject.toString());
            } catch (IOException e) {
                logger.error("error writing response", e);
                throw new RuntimeException(e);
            }
        }

        return null;
    }

    @Override
    @InitBinder
    public void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) {
        super.initBinder(request, binder);
        // Dates are parsed as four-digit year, month and day separated by hyphens; allowEmpty true
        // turns a blank field into null instead of a binding error.
        binder.registerCustomEditor(java.util.Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd"), true ) );

    }
}

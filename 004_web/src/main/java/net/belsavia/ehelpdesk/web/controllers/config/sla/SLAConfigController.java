/*
 * Serves the admin pages for SLA models: a list, a dialog to create one, an edit form and a delete
 * call. GET handlers only fill the model and pick a view. POST handlers validate first and then
 * save or delete through SLAModelService. Handlers that take an SLAModel from the path need a
 * registered String-to-SLAModel conversion to load the entity from its id.
 */
package net.belsavia.ehelpdesk.web.controllers.config.sla;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.sla.SLAModel;
import net.belsavia.ehelpdesk.service.sla.SLAModelService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value="/sla/models")
public class SLAConfigController extends ApplicationObjectSupport {

    @Autowired
    private SLAModelService slaModelService;

    /*-----------------------------------------------------------------------*
     *  Rest like requests
     *
     *  All rest handling uses GET and POST requests only.
     *
     *      GET requests should never update data and should be idempotent
     *      POST requests can post data to the server
     *
     *-----------------------------------------------------------------------*/

    @RequestMapping(method = RequestMethod.GET)
    public String index(Model model) {
        List<SLAModel> slaModels = slaModelService.getSLAModels();
        model.addAttribute("slaModels", slaModels);
        return "sla/index";
    }

    @RequestMapping(value = "/new", method = RequestMethod.GET)
    public String newDialog(Model model) {
        model.addAttribute("slaModel", new SLAModel());
        return "sla/newdialog";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String postForm(@Valid @ModelAttribute("slaModel")SLAModel slaModel,
                           BindingResult result,
                           HttpServletRequest request) {
        // On bean-validation errors the dialog is rendered again with the bound object and its
        // errors, and nothing is saved.
        if (result.hasErrors()) {
            return "sla/newdialog";
        }

        // New models always start active, and this overrides any value the form sent for the flag.
        slaModel.setActive(true);
        slaModelService.save(slaModel);
        // The message is a request attribute, so it reaches the dialog view that is rendered
        // directly in this same request.
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "sla/newdialog";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{slaModel}/edit")
    public String editForm(@PathVariable("slaModel") SLAModel slaModel,
                           Model model) {
        model.addAttribute("slaModel", slaModel);
        return "sla/form";
    }

    /**
     * The path variable has the same name as the model attribute, so Spring can create the
     * SLAModel from the path id by conversion before it binds the posted fields onto it.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{slaModel}")
    public String update(@Valid @ModelAttribute("slaModel")SLAModel slaModel,
                         BindingResult result,
                         HttpServletRequest request) {

        if (result.hasErrors()) {
            return "sla/form";
        }

        slaModelService.save(slaModel);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        // Redirects to the edit page of the saved model, reading its id only after save has run.
        return "redirect:/config/sla/models/" + slaModel.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/delete/{id}")
    public void delete(@PathVariable("id") SLAModel slaModel, HttpServletResponse response) {
        slaModelService.delete(slaModel);
        response.setStatus(HttpServletResponse.SC_OK);
    }
}

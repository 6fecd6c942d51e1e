/*
 * CRUD pages for self-service portal headings. index lists them, new and edit show the shared
 * sspHeadings/form view, create and update save a bound heading, and delete answers only with an
 * HTTP status. initBinder registers SSPHeadingValidator, so the @Valid checks in create and update
 * run that validator. Create and update both show the form view again whether or not the save
 * happened, leaving the errors and the bound object in the model.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.SelfServicePortalHeading;
import net.belsavia.ehelpdesk.service.SelfServicePortalHeadingService;
import net.belsavia.ehelpdesk.web.validators.SSPHeadingValidator;

import org.springframework.beans.factory.annotation.Autowired;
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

@Controller
@RequestMapping("/sspHeadings")
public class SSPHeadingController extends ApplicationObjectSupport {

    @Autowired
    private SelfServicePortalHeadingService selfServicePortalHeadingService;

    @Autowired
    private SSPHeadingValidator sspHeadingValidator;


    @RequestMapping(method = RequestMethod.GET)
    public String index(Model model, HttpServletRequest request) {
        List<SelfServicePortalHeading> selfServicePortalHeadings = selfServicePortalHeadingService.getSelfServicePortalHeadings();
        model.addAttribute("selfServicePortalHeadings",selfServicePortalHeadings);
        return "sspHeadings/index";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/new")
    public String newForm(Model model) {
        // Added without a name, so it is stored as selfServicePortalHeading, the same attribute
        // name that create and update bind.
        model.addAttribute(new SelfServicePortalHeading()) ;
        return "sspHeadings/form";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String create(@Valid @ModelAttribute SelfServicePortalHeading selfServicePortalHeading, BindingResult bindingResult) {
        // Saves only when the validator found no errors. Either way the form is shown again
        // instead of redirecting.
        if(!bindingResult.hasErrors()){
            selfServicePortalHeadingService.saveSelfServicePortalHeading(selfServicePortalHeading);
        }
        return "sspHeadings/form";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{id}/edit")
    public String edit(Model model, @PathVariable("id") SelfServicePortalHeading selfServicePortalHeading) {
        model.addAttribute(selfServicePortalHeading);
        return "sspHeadings/form";
    }

    /**
     * The path variable has the same name as the model attribute, so Spring can build the
     * attribute from that path value and then bind the posted fields onto it.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{selfServicePortalHeading}")
    public String update(@Valid @ModelAttribute("selfServicePortalHeading") SelfServicePortalHeading selfServicePortalHeading, BindingResult bindingResult) {
        if(!bindingResult.hasErrors()){
            selfServicePortalHeadingService.saveSelfServicePortalHeading(selfServicePortalHeading);
        }
        return "sspHeadings/form";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/delete/{id}")
    public void delete(@PathVariable("id") SelfServicePortalHeading selfServicePortalHeading, HttpServletResponse response) {
        boolean deleted = selfServicePortalHeadingService.deleteSelfServicePortalHeading(selfServicePortalHeading);
        if(deleted) {
            response.setStatus(HttpServletResponse.SC_OK);
        }else {
            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        }
    }

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.setValidator(sspHeadingValidator);
    }
}

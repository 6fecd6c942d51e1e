/*
 * Spring MVC controller for self-service portals: a user listing, an admin listing, create and
 * edit forms, and a delete endpoint. Changes pass through SSPValidator, and creation also checks a
 * portal-count limit, before SelfServicePortalService saves them; a successful save redirects to
 * the edit page. Because referenceData is a @ModelAttribute method, it runs before every handler
 * here and puts locations, groups and portal headings into the model for the views.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.SelfServicePortal;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.SelfServicePortalHeadingService;
import net.belsavia.ehelpdesk.service.SelfServicePortalService;
import net.belsavia.ehelpdesk.web.annotations.GlobalPermission;
import net.belsavia.ehelpdesk.web.validators.SSPValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/ssp")
public class SelfServicePortalController extends ApplicationObjectSupport {

    @Autowired
    private SelfServicePortalService selfServicePortalService;
    @Autowired
    private SelfServicePortalHeadingService selfServicePortalHeadingService;
    @Autowired
    private SSPValidator sspValidator;
    /**
     * Used only by referenceData, which adds the location list to every model.
     */
    @Autowired
	protected LocationService locationService;
    @Autowired
	protected GroupService groupService;
	/**
	 * Supplies the upper bound on the number of portals that create compares against.
	 */
	@Autowired
	private LicenseService licenseService;
	/**
	 * Looked up on each form render for the recaptchaSiteKey value passed to the form view.
	 */
	@Autowired
	private PropertiesService propertiesService;

    @RequestMapping(method = RequestMethod.GET, value = "/user")
    public String user(Model model, HttpServletRequest request) {

        List<HashMap<String, Object>> selfServicePortals = new ArrayList<HashMap<String, Object>>();

        // Every portal is loaded only to decide which grouping the user view gets; the grouped
        // lists come from separate service calls.
        List<SelfServicePortal> ssps = selfServicePortalService.getAll();
        Boolean orderFlag = Boolean.FALSE;
        // The loop stops at the first portal with no heading. For example, if one of three portals
        // has a null heading, the page is grouped by group; if the list is empty, it falls through
        // to grouping by heading.
        for (SelfServicePortal selfServicePortal : ssps) {
            if(selfServicePortal.getSelfServicePortalHeading() == null) {
                orderFlag = Boolean.TRUE;
                break;
            }
        }
        if (orderFlag) {
            // is ssp list ordered by group?
            selfServicePortals = selfServicePortalService.getSelfServicePortalsByGroup();
        } else {
            selfServicePortals = selfServicePortalService.getSelfServicePortalsByHeading();
        }
        model.addAttribute("selfServicePortals", selfServicePortals);
        return "ssp/user";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/admin")
    public String admin(Model model, HttpServletRequest request) {

        List<SelfServicePortal> selfServicePortals = selfServicePortalService.getSelfServicePortals();

        model.addAttribute("selfServicePortals", selfServicePortals);

        return "ssp/admin";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/new")
    @GlobalPermission("global.systemConfig")
    public String newForm(Model model, @ModelAttribute SelfServicePortal selfServicePortal, BindingResult bindingResult, HttpServletRequest request) {
        // Binding errors here come from request parameters on the GET; the form view is then
        // returned without the recaptcha key or context path attributes.
        if (bindingResult.hasErrors()) {
            return "ssp/form";
        } else {
            // A fresh portal replaces the bound one, so the form always starts empty on the
            // success path.
            model.addAttribute(new SelfServicePortal());
            model.addAttribute("recaptchaSiteKey", propertiesService.getPropertiesValueByName("recaptchaSiteKey"));
            model.addAttribute("homeContext", request.getContextPath());
            return "ssp/form";
        }
    }

    @RequestMapping(method = RequestMethod.POST)
    @GlobalPermission("global.systemConfig")
    public String create(@ModelAttribute SelfServicePortal selfServicePortal, BindingResult bindingResult, HttpServletRequest request) {
        // Type-conversion errors return at once, before the validator or the limit check runs.
        if (bindingResult.hasErrors()) {
            return "ssp/form";
        }

        sspValidator.validate(selfServicePortal, bindingResult);

        // The limit is checked after validation, so a single response can carry both field errors
        // and the limit error. For example, with an allowed count of 5 and 5 portals already
        // stored, 5 >= 5 adds a global error and nothing is saved.
        Integer allowedSSP = licenseService.getSSPCount();
		Integer sspCount = selfServicePortalService.getSSPCount();
		if (sspCount >= allowedSSP) {
			// The error is added as a global ObjectError rather than a field error, and its text
			// is resolved from the licensing.ssp.limit message key.
			bindingResult.addError(new ObjectError("LIC_ERROR_SSP_EXCEEDED",
					getMessageSourceAccessor().getMessage("licensing.ssp.limit")));
		}


	    if (!bindingResult.hasErrors()) {
		    selfServicePortalService.saveSelfServicePortal(selfServicePortal);
		    request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("ssp.saved", "Self Service Portal saved successfully"));
		    // The id is read after saveSelfServicePortal, so it is the id the save assigned.
		    return "redirect:/config/ssp/" + selfServicePortal.getId() + "/edit";
	    }
        return "ssp/form";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{id}/edit")
    public String edit(Model model, @PathVariable("id") SelfServicePortal selfServicePortal, HttpServletRequest request) {
        model.addAttribute(selfServicePortal);
        model.addAttribute("recaptchaSiteKey", propertiesService.getPropertiesValueByName("recaptchaSiteKey"));
        model.addAttribute("homeContext", request.getContextPath());
        return "ssp/form";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/{selfServicePortal}")
    @GlobalPermission("global.systemConfig")
    public String update(Model model, @ModelAttribute("selfServicePortal") SelfServicePortal selfServicePortal,
                         BindingResult bindingResult, HttpServletRequest request) {

        // Unlike create, there is no early return on binding errors and no count check, because an
        // update does not add a portal.
        sspValidator.validate(selfServicePortal, bindingResult);

        if (!bindingResult.hasErrors()) {
	        selfServicePortalService.saveSelfServicePortal(selfServicePortal);
	        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("ssp.saved", "Self Service Portal saved successfully"));
	        return "redirect:/config/ssp/" + selfServicePortal.getId() + "/edit";
        }
        return "ssp/form";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/delete/{sspId}")
    @GlobalPermission("global.systemConfig")
    public void delete(@PathVariable("sspId") SelfServicePortal selfServicePortal,
                       HttpServletResponse response) {

        boolean deleted = selfServicePortalService.deleteSelfServicePortal(selfServicePortal);
        if(deleted){
            response.setStatus(HttpServletResponse.SC_OK);
        }
        else{
            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        }
    }

	@ModelAttribute
	protected void referenceData(ModelMap refData, Ticket ticket, HttpServletRequest request) throws ServletRequestBindingException {
		refData.put("locations", locationService.getLocations());
		refData.put("groups", groupService.getGroups());
		refData.put("selfServicePortalHeadings", selfServicePortalHeadingService.getSelfServicePortalHeadings());
	}
}

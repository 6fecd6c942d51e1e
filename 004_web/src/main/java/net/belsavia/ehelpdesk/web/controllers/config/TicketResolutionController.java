/*
 * Spring MVC controller that edits the full list of active ticket resolutions on one page. GET
 * wraps the active resolutions in a form object. POST validates the form, deletes the resolutions
 * whose ids were ticked, saves the rest, and redirects back to the list.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import net.belsavia.ehelpdesk.domain.TicketResolution;
import net.belsavia.ehelpdesk.service.TicketResolutionService;
import net.belsavia.ehelpdesk.web.forms.ResolutionForm;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.AutoPopulatingList;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("resolutions")
public class TicketResolutionController extends ApplicationObjectSupport {

	@Autowired
	private TicketResolutionService ticketResolutionService;

	@RequestMapping(method = RequestMethod.GET)
	public String index(Model model) {
		ResolutionForm rezForm = new ResolutionForm();
		// An AutoPopulatingList creates a new TicketResolution for any index past its current
		// size, so indexed fields beyond the stored list do not fail.
		AutoPopulatingList<TicketResolution> resolutions =
			new AutoPopulatingList<TicketResolution>(TicketResolution.class);

		resolutions.addAll(ticketResolutionService.getAllActiveResolutions());

		rezForm.setResolutions(resolutions);
		model.addAttribute("resolutionForm", rezForm);

		return "resolutions/index";
	}

	@RequestMapping(method = RequestMethod.POST)
	public String create(@Valid @ModelAttribute("resolutionForm") ResolutionForm resolutionForm, BindingResult bindingResult,
	                     @RequestParam(value = "idsToDelete", required = false) Integer[] idsToDelete,
	                     HttpServletRequest request) {
		// On validation errors nothing is deleted or saved, even if ids were ticked.
		if (bindingResult.hasErrors()) {
			return "resolutions/index";
		}

		// Deletion runs before the save loop, and each deleted resolution is removed from the
		// form's list so that the loop cannot save it again.
		if (idsToDelete != null) {
			for(int id : idsToDelete) {
				// The resolution is looked up in the submitted form rather than loaded from the
				// service, so an id must match an entry posted with the form.
				TicketResolution tr = resolutionForm.getTicketResolutionById(id);
				ticketResolutionService.delete(tr);
				resolutionForm.getResolutions().remove(tr);
			}
		}

		// Every remaining entry is saved, both changed and newly added ones, whether or not it was
		// edited.
		for(TicketResolution tr : resolutionForm.getResolutions()) {
			ticketResolutionService.save(tr);
		}

		request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("resolutionSetup.saved"));
		return "redirect:/config/resolutions";
	}
}

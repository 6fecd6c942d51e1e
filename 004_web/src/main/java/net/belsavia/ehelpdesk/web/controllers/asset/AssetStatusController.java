/*
 * Serves the asset status screens: a list, a form for new and existing statuses, create and update
 * posts that validate before saving, and a delete post. Failed validation flashes the status and
 * its errors and redirects to the form, whose handlers reuse the flashed "assetStatus". Success
 * saves the status, sets a "flash.success" message and redirects to the saved status's edit page.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.service.asset.AssetStatusService;
import net.belsavia.ehelpdesk.web.validators.asset.AssetStatusValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/statuses")
public class AssetStatusController extends ApplicationObjectSupport {

    @Autowired
    private AssetStatusService assetStatusService;
    @Autowired
    private AssetStatusValidator assetStatusValidator;

    @RequestMapping(method= RequestMethod.GET, value={"","/"})
    public String index(Model model) {
        model.addAttribute("statuses", assetStatusService.getAllAssetStatuses());
        // Besides the full list, the view gets the statuses returned by getUndeletableStatus as a
        // separate attribute.
        model.addAttribute("nonDelStatuses", assetStatusService.getUndeletableStatus());
        return "statuses/index";
    }

    @RequestMapping(method=RequestMethod.GET, value="/new")
    public String newForm(Model model) {
        // Skipped when a failed create flashed its status here, so the entered values and errors
        // reach the form.
        if(!model.containsAttribute("assetStatus")) {
            AssetStatus assetStatus = new AssetStatus();
            model.addAttribute("assetStatus", assetStatus);
        }
        return "statuses/form";
    }

    @RequestMapping(method=RequestMethod.POST)
    public String create(@ModelAttribute AssetStatus assetStatus, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        assetStatusValidator.validate(assetStatus, bindingResult);
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("assetStatus", assetStatus);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "assetStatus", bindingResult);
            return "redirect:/asset/statuses/new";
        }

        // The save comes before getId is read below, so the redirect uses the id the status holds
        // after saving.
        assetStatusService.saveAssetStatus(assetStatus);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));

        return "redirect:/asset/statuses/" + assetStatus.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.GET, value="/{assetStatus}/edit")
    public String edit(Model model, @PathVariable("assetStatus") AssetStatus assetStatus) {
        if(!model.containsAttribute("assetStatus")) {
            model.addAttribute("assetStatus", assetStatus);
        }
        return "statuses/form";
    }

    @RequestMapping(method=RequestMethod.POST, value="/{assetStatus}")
    public String update(@ModelAttribute("assetStatus") AssetStatus assetStatus, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        assetStatusValidator.validate(assetStatus, bindingResult);
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("assetStatus", assetStatus);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "assetStatus", bindingResult);
            // The error redirect returns to the same status's edit page, keyed by the id on the
            // bound object.
            return "redirect:/asset/statuses/" + assetStatus.getId() + "/edit";
        }

        assetStatusService.saveAssetStatus(assetStatus);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));

        return "redirect:/asset/statuses/" + assetStatus.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.POST, value="/delete/{assetStatus}")
    public void delete(@PathVariable("assetStatus") AssetStatus assetStatus, HttpServletResponse response) {
        assetStatusService.deleteAssetStatus(assetStatus);
        // No view is rendered; the caller gets a bare 200 once deleteAssetStatus returns without
        // throwing.
        response.setStatus(HttpServletResponse.SC_OK);
    }
}

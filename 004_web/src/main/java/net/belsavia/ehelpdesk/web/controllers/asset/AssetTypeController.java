/*
 * Lists, creates, edits, updates and deletes asset types using the same post, redirect and flash
 * pattern as the other asset controllers. Each submitted type is checked by AssetTypeValidator.
 * Rejected input is flashed back to the form together with its BindingResult. Accepted input is
 * saved through AssetTypeService, followed by a redirect to the type's edit page.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;
import net.belsavia.ehelpdesk.web.validators.asset.AssetTypeValidator;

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
@RequestMapping("/assetTypes")
public class AssetTypeController extends ApplicationObjectSupport {

    @Autowired
    private AssetTypeService assetTypeService;
    @Autowired
    private AssetTypeValidator assetTypeValidator;

    @RequestMapping(method= RequestMethod.GET, value={"","/"})
    public String index(Model model) {
        model.addAttribute("assetTypes", assetTypeService.getAllAssetTypes());
        // nonDelAssetTypes holds the types returned by getUndeletableAssetTypes and is passed
        // alongside the full list.
        model.addAttribute("nonDelAssetTypes", assetTypeService.getUndeletableAssetTypes());
        return "assetTypes/index";
    }

    @RequestMapping(method=RequestMethod.GET, value="/new")
    public String newForm(Model model) {
        // Only a first visit builds a blank AssetType; after a failed create, the flashed one with
        // the user's input is left for the form.
        if(!model.containsAttribute("assetType")) {
            AssetType assetType = new AssetType();
            model.addAttribute("assetType", assetType);
        }
        return "assetTypes/form";
    }

    @RequestMapping(method=RequestMethod.POST)
    public String create(@ModelAttribute AssetType assetType, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        assetTypeValidator.validate(assetType, bindingResult);
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("assetType", assetType);
            // The BindingResult is flashed under the prefixed "assetType" key so the form shows
            // these errors against the flashed object after the redirect.
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "assetType", bindingResult);
            return "redirect:/asset/assetTypes/new";
        }

        assetTypeService.saveAssetType(assetType);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));

        // The id is taken after saveAssetType, so it is the saved type's id.
        return "redirect:/asset/assetTypes/" + assetType.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.GET, value="/{assetType}/edit")
    public String edit(Model model, @PathVariable("assetType") AssetType assetType) {
        if(!model.containsAttribute("assetType")) {
            // The {assetType} path value arrives already converted to an AssetType, and it is used
            // only when no flashed one from a failed update is present.
            model.addAttribute("assetType", assetType);
        }
        return "assetTypes/form";
    }

    @RequestMapping(method=RequestMethod.POST, value="/{assetType}")
    public String update(@ModelAttribute("assetType") AssetType assetType, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        assetTypeValidator.validate(assetType, bindingResult);
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("assetType", assetType);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "assetType", bindingResult);
            // A rejected update goes back to this type's edit page, where the flashed copy takes
            // the place of the one loaded from the path.
            return "redirect:/asset/assetTypes/" + assetType.getId() + "/edit";
        }

        assetTypeService.saveAssetType(assetType);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));

        return "redirect:/asset/assetTypes/" + assetType.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.POST, value="/delete/{assetType}")
    public void delete(@PathVariable("assetType") AssetType assetType, HttpServletResponse response) {
        assetTypeService.deleteAssetType(assetType);
        // The 200 is set only after deleteAssetType returns, and no view name is returned.
        response.setStatus(HttpServletResponse.SC_OK);
    }
}

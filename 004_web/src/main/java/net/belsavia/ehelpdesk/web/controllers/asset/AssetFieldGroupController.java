/*
 * Handles the list, create, edit, update and delete requests for asset field groups, and every
 * submitted group passes through the validator before the service saves it. When validation fails,
 * the bound group and its BindingResult are put in flash attributes and the browser is sent back
 * to the form. There, newForm and edit find the flashed "fieldGroup" and leave it in place, so the
 * rejected input and its errors are shown. After validation passes, syncCheckedAssetTypes rewrites
 * the group's asset types from the "selectedAssetTypes" request values, and only then is the group
 * saved.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.service.asset.AssetFieldGroupService;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;
import net.belsavia.ehelpdesk.web.validators.asset.AssetFieldGroupValidator;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/fieldGroups")
public class AssetFieldGroupController extends ApplicationObjectSupport {

    @Autowired
    private AssetFieldGroupService assetFieldGroupService;
    @Autowired
    private AssetFieldGroupValidator assetFieldGroupValidator;
    @Autowired
    private AssetTypeService assetTypeService;

    @RequestMapping(method= RequestMethod.GET, value={"","/"})
    public String index(Model model) {
        model.addAttribute("fieldGroups", assetFieldGroupService.getAllAssetFieldGroups());
        return "fieldGroups/index";
    }

    @RequestMapping(method=RequestMethod.GET, value="/new")
    public String newForm(Model model) {
        // A fieldGroup already in the model came from a failed create as a flash attribute, so it
        // is kept rather than replaced by an empty group.
        if(!model.containsAttribute("fieldGroup")) {
            AssetFieldGroup assetFieldGroup = new AssetFieldGroup();
            model.addAttribute("fieldGroup", assetFieldGroup);
        }
        model.addAttribute("assetTypes", assetTypeService.getAllAssetTypes());
        return "fieldGroups/form";
    }

    @RequestMapping(method=RequestMethod.POST)
    public String create(@ModelAttribute AssetFieldGroup assetFieldGroup, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        assetFieldGroupValidator.validate(assetFieldGroup, bindingResult);
        if(bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("fieldGroup", assetFieldGroup);
            // The errors are stored under BindingResult.MODEL_KEY_PREFIX plus the same name as the
            // flashed object, which is the key Spring's form binding reads, so after the redirect
            // the messages attach to that object; renaming one key without the other loses the
            // errors.
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "fieldGroup", bindingResult);
            return "redirect:/asset/fieldGroups/new";
        }

        // Syncing runs only after validation passes and before the save, so a rejected submission
        // never changes the group's asset types and a saved one carries exactly the checked types.
        syncCheckedAssetTypes(request, assetFieldGroup);
        assetFieldGroupService.saveAssetFieldGroup(assetFieldGroup);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        // The id is read after saveAssetFieldGroup, so the redirect targets the id the group holds
        // once saved.
        return "redirect:/asset/fieldGroups/" + assetFieldGroup.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.GET, value="/{fieldGroup}/edit")
    public String edit(Model model, @PathVariable("fieldGroup") AssetFieldGroup assetFieldGroup) {
        if(!model.containsAttribute("fieldGroup")) {
            model.addAttribute("fieldGroup", assetFieldGroup);
        }
        model.addAttribute("assetTypes", assetTypeService.getAllAssetTypes());
        return "fieldGroups/form";
    }

    @RequestMapping(method=RequestMethod.POST, value="/{fieldGroup}")
    public String update(@ModelAttribute("fieldGroup") AssetFieldGroup assetFieldGroup, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        assetFieldGroupValidator.validate(assetFieldGroup, bindingResult);
        if(bindingResult.hasErrors()) {
            assetFieldGroup.getAssetTypes();
            redirectAttributes.addFlashAttribute("fieldGroup", assetFieldGroup);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "fieldGroup", bindingResult);
            return "redirect:/asset/fieldGroups/" + assetFieldGroup.getId() + "/edit";
        }

        syncCheckedAssetTypes(request, assetFieldGroup);
        assetFieldGroupService.saveAssetFieldGroup(assetFieldGroup);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/asset/fieldGroups/" + assetFieldGroup.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.POST, value="/delete/{fieldGroup}")
    public void delete(@PathVariable("fieldGroup") AssetFieldGroup assetFieldGroup, HttpServletResponse response) {
        assetFieldGroupService.deleteAssetFieldGroup(assetFieldGroup);
        // Delete answers with an empty 200 rather than a view, and the status is set only after
        // deleteAssetFieldGroup returns.
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Changes the group's asset type collection in place until it matches the checked ids. For
     * example, with types 1 and 2 attached and "2" and "3" checked, type 3 is added to give 1, 2,
     * 3, and then type 1 is removed, leaving 2 and 3.
     */
    private void syncCheckedAssetTypes(HttpServletRequest request, AssetFieldGroup assetFieldGroup) {
        // get any selected assetTypes, and attach them to assetFieldGroup
        String[] selectedAssetTypes = ServletRequestUtils.getStringParameters(request, "selectedAssetTypes");

        // ArrayUtils.isEmpty is true for both a null and a zero-length array; a browser sends no
        // value for unticked checkboxes, so ticking none clears every type.
        if(ArrayUtils.isEmpty(selectedAssetTypes)) {
            // none checked, remove all from this group
            for(Iterator i = assetFieldGroup.getAssetTypes().iterator(); i.hasNext(); ) {
                i.next();
                i.remove();
            }
        } else {
            // loop through checked asset types: these should be in the list.
            for (String assetTypeId : selectedAssetTypes) {
                // Each value is parsed with new Integer, so a non-numeric value throws
                // NumberFormatException and the request fails before anything is saved.
                AssetType assetType = assetTypeService.getById(new Integer(assetTypeId));
                if (!assetFieldGroup.getAssetTypes().contains(assetType)) {
                    assetFieldGroup.getAssetTypes().add(assetType);
                }
            }
            // now remove anything that wasn't selected
            for (Iterator i = assetFieldGroup.getAssetTypes().iterator(); i.hasNext(); ) {
                AssetType assetType = (AssetType) i.next();
                // The match is on the id's string form, so a submitted value must equal
                // getId().toString() exactly; a value such as "07" parses to 7 and is added above,
                // but because it does not match "7" it is removed again here.
                if (!ArrayUtils.contains(selectedAssetTypes, assetType.getId().toString())) {
                    i.remove();
                }
            }
        }
    }
}

/*
 * Manages asset custom field definitions under "/customFields": lists fields with their groups,
 * shows a form to create or edit a field, and saves or deletes fields. Create and update both
 * rebuild the field's option list from the "customFieldOptions.value" parameters and then run a
 * duplicate check. On error they redirect back to the form, passing the field and its
 * BindingResult as flash attributes. The form handlers skip adding a fresh object when
 * "customFields" is already in the model, so the rejected input and its errors are what gets
 * shown. Delete is refused while stored values still use the field.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldOption;
import net.belsavia.ehelpdesk.service.asset.AssetCustomFieldService;
import net.belsavia.ehelpdesk.service.asset.AssetFieldGroupService;
import net.belsavia.ehelpdesk.web.validators.asset.AssetCustomFieldValidator;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/customFields")
public class AssetCustomFieldController extends ApplicationObjectSupport {

    @Autowired
    private AssetCustomFieldService assetCustomFieldService;
    @Autowired
    private AssetCustomFieldValidator assetCustomFieldValidator;
    @Autowired
    private AssetFieldGroupService assetFieldGroupService;

    @RequestMapping(method = RequestMethod.GET, value = {"", "/"})
    public String index(Model model){
        model.addAttribute("customFields", assetCustomFieldService.getAll());
        model.addAttribute("fieldGroups", assetFieldGroupService.getAllAssetFieldGroups());
        return "customFields/index";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/new")
    public String newForm(Model model, @RequestParam("fieldGroupId") Integer fieldGroupId){
        // After a failed create, the flashed field is already in the model and is kept, so the
        // user's input is not replaced by an empty object.
        if(!model.containsAttribute("customFields")){
            AssetCustomField assetCustomField = new AssetCustomField();
            model.addAttribute("customFields", assetCustomField);
        }
        model.addAttribute("fieldGroups", assetFieldGroupService.getAllAssetFieldGroups());
        addCustomFieldTypeToModel(model);
        model.addAttribute("fieldGroupId", fieldGroupId);
        return "customFields/form";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String create(@ModelAttribute AssetCustomField assetCustomField, BindingResult bindingResult,
                         HttpServletRequest request, RedirectAttributes redirectAttributes){
        // Options are replaced from the request before the duplicate check, so the check and any
        // redirect see the submitted options.
        addCustomFieldOptionsFromRequest(request, assetCustomField);
        assetCustomFieldValidator.checkDuplicate(assetCustomField, bindingResult);
        if(bindingResult.hasErrors()){
            redirectAttributes.addFlashAttribute("customFields", assetCustomField);
            // Storing the BindingResult under MODEL_KEY_PREFIX + "customFields" ties the errors to
            // the flashed field after the redirect.
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX  + "customFields", bindingResult);
            // The redirect back to the form keeps the field group chosen for the rejected field.
            return "redirect:/asset/customFields/new?fieldGroupId=" + assetCustomField.getFieldGroup().getId();
        }

        assetCustomFieldService.saveAssetCustomField(assetCustomField);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/asset/customFields/" + assetCustomField.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{customFields}/edit")
    public String edit(Model model, @PathVariable("customFields") AssetCustomField assetCustomField){
        assetCustomFieldValidator.checkIfFromDuplicate(assetCustomField);
        // A flashed field from a failed update takes precedence over the one loaded from the path.
        if(!model.containsAttribute("customFields")){
            model.addAttribute("customFields", assetCustomField);
        }
        model.addAttribute("fieldGroups", assetFieldGroupService.getAllAssetFieldGroups());
        addCustomFieldTypeToModel(model);
        return "customFields/form";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/{customFields}")
    public String update(@ModelAttribute("customFields") AssetCustomField assetCustomField, BindingResult bindingResult,
                         HttpServletRequest request, RedirectAttributes redirectAttributes){
        addCustomFieldOptionsFromRequest(request, assetCustomField);
        assetCustomFieldValidator.checkDuplicate(assetCustomField, bindingResult);
        if(bindingResult.hasErrors()){
            redirectAttributes.addFlashAttribute("customFields", assetCustomField);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX  + "customFields", bindingResult);
            return "redirect:/asset/customFields/" + assetCustomField.getId() + "/edit";
        }

        assetCustomFieldService.saveAssetCustomField(assetCustomField);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/asset/customFields/" + assetCustomField.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/delete/{customFields}")
    public void delete(@PathVariable("customFields") AssetCustomField assetCustomField, HttpServletResponse response){
        // Counts stored asset values that reference this field definition.
        int count = assetCustomFieldService.getCustomFieldValueCountByCustomField(assetCustomField);
        // Refuse with "expectation failed" while any values still use this custom field
        if(count > 0){
            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        }else{
            assetCustomFieldService.deleteAssetCustomField(assetCustomField);
            response.setStatus(HttpServletResponse.SC_OK);
        }

    }

    private void addCustomFieldTypeToModel(Model model) {
        // LinkedHashMap keeps insertion order, so the types are offered in this order. The keys
        // are the same type strings that AssetController checks when binding values.
        Map<String, String> customFieldTypes = new LinkedHashMap<String, String>();

        customFieldTypes.put("checkbox", getMessageSourceAccessor().getMessage("customField.checkbox"));
        customFieldTypes.put("date", getMessageSourceAccessor().getMessage("customField.date"));
        customFieldTypes.put("radio", getMessageSourceAccessor().getMessage("customField.radio"));
        customFieldTypes.put("select", getMessageSourceAccessor().getMessage("customField.dropDown"));
        customFieldTypes.put("text", getMessageSourceAccessor().getMessage("customField.textField"));
        customFieldTypes.put("textarea", getMessageSourceAccessor().getMessage("customField.textArea"));

        model.addAttribute("customFieldTypes", customFieldTypes);
    }

    private void addCustomFieldOptionsFromRequest(HttpServletRequest request, AssetCustomField customField){
        // An empty array is returned when no option values were posted, so the field ends up with
        // no options.
        String[] newcfopts = ServletRequestUtils.getStringParameters(request, "customFieldOptions.value");
        List<AssetCustomFieldOption> optList = new ArrayList<AssetCustomFieldOption>();
        for (String newcfopt : newcfopts) {
            AssetCustomFieldOption assCFO = new AssetCustomFieldOption();
            assCFO.setCustomField(customField);
            assCFO.setValue(newcfopt);

            optList.add(assCFO);
        }

        // The existing collection is cleared and refilled rather than replaced, so the same
        // collection instance stays on the field. Posting "Red" and "Blue" leaves exactly those
        // two options, in that order.
        customField.getCustomFieldOptions().clear();
        customField.getCustomFieldOptions().addAll(optList);
    }
}

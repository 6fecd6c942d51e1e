/*
 * Serves the asset tracker's web pages under "/assets": an index that depends on the license, a
 * form for creating and editing assets, a delete endpoint and a JSON endpoint that pages the asset
 * table. Create and update follow the same steps. If the form was re-posted only because the asset
 * type changed, the form is redrawn without validation. Otherwise software licenses are copied
 * into a set and the validator checks the standard fields. Next, bindCustomFields checks required
 * custom fields and copies each "cf_<id>" request parameter into a custom field value. Any error
 * redraws the form. populateModel runs before every return of the form view; it fills the form's
 * option lists and adds blank values for the asset type's custom fields.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.domain.asset.ImprovedAccountingInfo;
import net.belsavia.ehelpdesk.domain.utils.datatable.AssetView;
import net.belsavia.ehelpdesk.domain.utils.datatable.Page;
import net.belsavia.ehelpdesk.domain.utils.datatable.PagingRequest;
import net.belsavia.ehelpdesk.service.CategoryService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.asset.AssetCustomFieldService;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.service.asset.AssetStatusService;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;
import net.belsavia.ehelpdesk.service.asset.SoftwareLicenseService;
import net.belsavia.ehelpdesk.service.asset.VendorService;
import net.belsavia.ehelpdesk.web.validators.asset.AssetTrackerValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/assets")
public class AssetController extends ApplicationObjectSupport {

    @Autowired
    private AssetService assetService;
    @Autowired
    private UserService userService;
    @Autowired
    private LocationService locationService;
    @Autowired
    private CategoryService categoryService;
    @Autowired
    private GroupService groupService;
    @Autowired
    private AssetTypeService assetTypeService;
    @Autowired
    private VendorService vendorService;
    @Autowired
    private AssetCustomFieldService assetCustomFieldService;
    @Autowired
    private AssetStatusService assetStatusService;
    @Autowired
    private SoftwareLicenseService softwareLicenseService;
    @Autowired
    private LicenseService licenseService;
    @Autowired @Qualifier("assetTrackerValidator")
    private AssetTrackerValidator assetTrackerValidator;

    /**
     * View name returned by every path that shows the create/edit form, including each redraw
     * after a type change or a validation error.
     */
    private final String assetsForm = "assets/form";

    @RequestMapping(method = RequestMethod.GET, value = {"", "/"})
    public String index(Model model){
        // Without the asset tracker license the ad view is returned instead of the asset list.
        if(!licenseService.isAssetTracker()){
            return "assetTrackerAd";
        }
        return "assets/index";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/new")
    public String newForm(ModelMap model, HttpServletRequest request){
        // A fresh asset gets an empty ImprovedAccountingInfo attached, so its accounting details
        // are not null when the form renders.
        Asset asset = new Asset();
        ImprovedAccountingInfo accountingInfo = new ImprovedAccountingInfo();
        asset.setAccountingInfo(accountingInfo);
        model.addAttribute("asset", asset);
        populateModel(model, asset, request);
        return assetsForm;
    }

    @RequestMapping(method = RequestMethod.POST)
    public String create(@ModelAttribute Asset asset, BindingResult bindingResult, HttpServletRequest request,
                         RedirectAttributes redirectAttributes, ModelMap model,
                         @RequestParam("changeAssetType") boolean changedAssetType) {

        // The "changeAssetType" parameter is required, so a POST without it is rejected before
        // this method runs. When true, the form is redrawn so populateModel can add blank values
        // for the new type's custom fields; nothing is validated or saved.
        if(changedAssetType){
            populateModel(model, asset, request);
            return assetsForm;
        }
        // The form binds licenses into softLicks; they are copied into a new HashSet, so
        // duplicates collapse. When softLicks is null the existing softwareLicenses are left
        // unchanged.
        if(asset.getSoftLicks() != null){
            asset.setSoftwareLicenses(new HashSet<>(asset.getSoftLicks()));
        }

        // validate default fields
        assetTrackerValidator.validate(asset, bindingResult);

        // validate required custom fields and bind custom field values
        bindCustomFields(asset, request, bindingResult, model);
      
        // Errors here come from both the validator and the custom field checks. cfGroupsWithError
        // is already in the model, so only the option lists need rebuilding.
        if(bindingResult.hasErrors()){
            populateModel(model, asset, request);
            return assetsForm;
        }

        // Submitter and creation date are set only on create; update leaves them as bound.
        asset.setSubmittedBy(userService.getLoggedInUser());
        asset.setCreatedDate(new Date());
        assetService.saveAsset(asset);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        // asset.getId() is read after saveAsset, so the redirect goes to the edit page of the
        // asset just stored.
        return "redirect:/asset/assets/" + asset.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{asset}/edit")
    public String edit(ModelMap model, @PathVariable("asset") Asset asset, HttpServletRequest request){
        // An asset stored without accounting info gets one attached, saved and flushed at once.
        // Viewing the edit page therefore writes to the database the first time.
        if(asset.getAccountingInfo() == null){
        	ImprovedAccountingInfo accountingInfo = new ImprovedAccountingInfo();
        	asset.setAccountingInfo(accountingInfo);
        	assetService.saveAsset(asset);
        	assetService.flush();
        }
        model.addAttribute("asset", asset);
        populateModel(model, asset, request);
        return assetsForm;
    }

    /**
     * Same sequence as create, except that submitter and creation date are not touched.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/{asset}")
    public String update(@ModelAttribute("asset") Asset asset, BindingResult bindingResult, HttpServletRequest request,
                         RedirectAttributes redirectAttributes, ModelMap model,
                         @RequestParam("changeAssetType") boolean changedAssetType){
        if(changedAssetType){
            populateModel(model, asset, request);
            return assetsForm;
        }
        if(asset.getSoftLicks() != null){
            asset.setSoftwareLicenses(new HashSet<>(asset.getSoftLicks()));
        }

        // validate default fields
        assetTrackerValidator.validate(asset, bindingResult);

        // validate required custom fields and bind custom field values
        bindCustomFields(asset, request, bindingResult, model);
      
        if(bindingResult.hasErrors()){
            populateModel(model, asset, request);
            return assetsForm;
        }

        assetService.saveAsset(asset);

        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/asset/assets/" + asset.getId() + "/edit";
    }

    /**
     * Returns no view; status 200 tells the caller the delete went through. An exception from
     * deleteAsset propagates instead.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/delete/{asset}")
    public void delete(@PathVariable("asset") Asset asset, HttpServletResponse response) {
        assetService.deleteAsset(asset);
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Reads the paging request from the JSON body and writes the resulting page of AssetView back
     * as the response body.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/getAssetDatatable")
    public @ResponseBody
    Page<AssetView> getAssetDatatable(@RequestBody PagingRequest pagingRequest) {
        return assetService.getAssetDatatable(pagingRequest);
    }

    /**
     * Reads the "cf_<id>" parameter for each required custom field of the asset's type. A null,
     * empty or whitespace-only value adds an ObjectError named "CFGERR_<fieldGroupId>";
     * checkCustomFieldGroupErrors later parses this name. For example, a blank required field in
     * group 7 yields "CFGERR_7". The default text "{0} is required" is used when the message key
     * is missing.
     */
    private void validateRequiredCustomFields(Asset asset, HttpServletRequest request, BindingResult errors) {
        List<AssetCustomField> requiredCustomFields = getRequiredCustomFieldsForAsset(asset);
        for (AssetCustomField requiredCustomField : requiredCustomFields) {
            String rcfName = "cf_" + requiredCustomField.getId();
            String rcfValue = request.getParameter(rcfName);

            if(StringUtils.isBlank(rcfValue)){
                String message = getMessageSourceAccessor().getMessage("customField.validate.requiredField",
                        new Object[]{requiredCustomField.getName()},
                        "{0} is required");
                errors.addError(new ObjectError("CFGERR_" + requiredCustomField.getFieldGroup().getId(), message));
            }
        }
    }

    /**
     * Gathers the fields marked required from every field group of the asset's type. With no type
     * selected the list is empty, so no required-field check runs.
     */
    private List<AssetCustomField> getRequiredCustomFieldsForAsset(Asset asset){
        ArrayList<AssetCustomField> retList = new ArrayList<AssetCustomField>();
        AssetType assetType = asset.getAssetType();
        if(assetType != null){
            Set<AssetFieldGroup> fieldGroups = assetType.getFieldGroups();
            int requiredFieldsCount = 0;
            for(Iterator<AssetFieldGroup> fgIter = fieldGroups.iterator(); fgIter.hasNext(); ){
                AssetFieldGroup fieldGroup = fgIter.next();
                Set<AssetCustomField> customFields = fieldGroup.getCustomFields();
                for(AssetCustomField customField : customFields){
                    if(customField.getRequired()){
                        retList.add(customField);
                        requiredFieldsCount++;
                    }
                }
            }
            // The count is only logged and equals the size of the returned list.
            logger.debug("Required fields count: " +requiredFieldsCount );
        }
        return retList;
    }

    /**
     * Supplies every list the asset form offers, plus the current custom field values keyed by
     * field id.
     */
    private void populateModel(ModelMap model, Asset asset, HttpServletRequest request) {
        model.addAttribute("users", userService.getActiveUsers());
        model.addAttribute("locations", locationService.getLocations());
        model.addAttribute("groups", groupService.getGroups());

        List categories = new ArrayList();
        // Categories depend on the selected group; with no group an empty list is sent.
        if(asset.getGroup() != null){
            categories = categoryService.getCategoryByGroupId(asset.getGroup().getId());
        }
        model.addAttribute("categories", categories);

        List categoryOptions = new ArrayList();
        // Category options come from the selected category, or an empty list when none is set.
        if(asset.getCategory() != null){
            categoryOptions = asset.getCategory().getCategoryOptionsList();
        }
        model.addAttribute("categoryOptions", categoryOptions);

        model.addAttribute("assetTypes", assetTypeService.getAllAssetTypes());
        model.addAttribute("vendors", vendorService.getAllVendors());
        model.addAttribute("assetCustomFields", assetCustomFieldService.getAll());
        model.addAttribute("assetStatuses", assetStatusService.getAllAssetStatuses());
        model.addAttribute("softwareLicenses", softwareLicenseService.getAllSoftwareLicenses());

        //Pre-generating the custom field values
        if(asset.getAssetType() != null){
            // For each custom field of the asset's type without a stored value, a blank value
            // linked to the asset is added to its collection. For an unsaved asset
            // getAssetCustomFieldValue returns null, so a blank is added for every field.
            for(AssetFieldGroup assetFieldGroup:asset.getAssetType().getFieldGroups()){
                for(AssetCustomField assetCustomField:assetFieldGroup.getCustomFields()){
                    AssetCustomFieldValue customFieldValue = getAssetCustomFieldValue(asset, assetCustomField);
                    if(customFieldValue == null){
                            customFieldValue = new AssetCustomFieldValue();
                            customFieldValue.setAsset(asset);
                            customFieldValue.setCustomField(assetCustomField);
                            asset.getCustomFieldValues().add(customFieldValue);
                    }
                }
            }
        }

        // Maps custom field id to its current text. Textarea values are read from fieldValueText
        // and all other types from fieldValue, the same split bindCustomFields uses when storing
        // them.
        Map<Integer, String> customFieldValues = new HashMap<Integer, String>();
        for(AssetCustomFieldValue assetCustomFieldValue : asset.getCustomFieldValues()){
            if(assetCustomFieldValue.getCustomField().getCustomFieldType().equals("textarea")){
                customFieldValues.put(assetCustomFieldValue.getCustomField().getId(), assetCustomFieldValue.getFieldValueText());
            }else{
                customFieldValues.put(assetCustomFieldValue.getCustomField().getId(), assetCustomFieldValue.getFieldValue());
            }
        }
        model.addAttribute("customFieldValues", customFieldValues);

        // Read again here because GET requests lack the parameter; it then defaults to false.
        boolean assTypeChanged = ServletRequestUtils.getBooleanParameter(request, "changeAssetType", false);
        model.addAttribute("assTypeChanged", assTypeChanged);

        assetService.initializeAuditList(asset);
    }

    /**
     * Bind custom field data from the request
     *
     * @param asset the Asset
     * @param request the HttpServletRequest
     * @param bindingResult the Errors
     * @param model the Model
     */
    private void bindCustomFields(Asset asset, HttpServletRequest request, BindingResult bindingResult, ModelMap model) {
        // It'll be a little easier to process required fields separately
        validateRequiredCustomFields(asset, request, bindingResult);

        // Get list of available parameter names
        Enumeration parameterNames = request.getParameterNames();
        // Every parameter whose name starts with "cf_" is treated as a custom field. The id is the
        // text after the first underscore, so "cf_12" gives 12. A suffix that is not a number
        // throws NumberFormatException.
        while(parameterNames.hasMoreElements()){
            // Get parameter name
            String name  = (String)parameterNames.nextElement();
            // If its a dynamic field
            if(name.startsWith("cf_")){
               // Separate custom field id from name
                AssetCustomField assetCustomField = assetCustomFieldService.getById(new Integer(name.split("_")[1]));
                // A stored value for a saved asset is reused; otherwise a new value is created and
                // added to the asset's collection.
                AssetCustomFieldValue assetCustomFieldValue = getAssetCustomFieldValue(asset, assetCustomField);

                if(assetCustomFieldValue == null){
                    assetCustomFieldValue = new AssetCustomFieldValue();
                    assetCustomFieldValue.setAsset(asset);
                    assetCustomFieldValue.setCustomField(assetCustomField);
                    asset.getCustomFieldValues().add(assetCustomFieldValue);
                }

                // Only the first value is used for the single-valued types.
                String value = request.getParameter(name);

                // The field's type picks the property to set. Types not listed here leave the
                // value unchanged.
                String customFieldType = assetCustomFieldValue.getCustomField().getCustomFieldType();
                if(customFieldType.equals("text")){
                    assetCustomFieldValue.setFieldValue(value);
                }else if(customFieldType.equals("textarea")) {
                    assetCustomFieldValue.setFieldValueText(value);
                }else if(customFieldType.equals("checkbox")){
                    // A checkbox counts as checked if any submitted value for it is non-blank:
                    // ["", "on"] gives "true". This runs only when the parameter was sent at all.
                    boolean checked = false;
                    String[] values = request.getParameterValues(name);
                    for (String v : values) {
                        if(StringUtils.isNotBlank(v)){
                            checked = true;
                        }
                    }
                    assetCustomFieldValue.setFieldValue(checked ? "true" : "false");
                }else if(customFieldType.equals("date")){
                    assetCustomFieldValue.setFieldValue(value);
                }else if(customFieldType.equals("radio")){
                    assetCustomFieldValue.setFieldValue(value);
                }else if(customFieldType.equals("select")){
                    assetCustomFieldValue.setFieldValue(value);
                }
            }
        }

        // Want to put the cf groups with errors into the model for this jsp
        // because it's not displayed by regular spring:bind operations
        Map<String, String> cfGroupsWithError = checkCustomFieldGroupErrors(bindingResult);

        model.addAttribute("cfGroupsWithError", cfGroupsWithError);
    }

    /**
     * Generates a Map with the fieldgroup id's that
     * have custom fields with errors as
     * the values in the map.
     *
     * ObjectError objects with type CFGERR_ hide their fieldgroup id within themselves.  This method parses them out
     *
     * @param errors the binding errors to scan
     * @return  Map of all the field group with error(s). See above for details.
     */
    private Map<String, String> checkCustomFieldGroupErrors(BindingResult errors) {
        // Keys are sequential index strings and values are field group ids. containsValue skips
        // repeats, so errors CFGERR_7, CFGERR_7, CFGERR_9 give {"0":"7","1":"9"}.
        Map<String, String> cfGroupsWithError = new HashMap<String, String>();
        // The underscore is at index 6, so substring(7) leaves just the group id.
        int indexOfUnderScore = "CFGERR_".indexOf('_');
        int keyIndex = 0;
        for (int ii = 0; ii < errors.getAllErrors().size(); ii++) {
            Object o = errors.getAllErrors().get(ii);
            if (o != null) {
                ObjectError objErr = (ObjectError) o;
                // Errors from the standard validator lack the prefix and are ignored here.
                if (objErr.getObjectName().startsWith("CFGERR_")) {
                    String objErrVal = objErr.getObjectName().substring(indexOfUnderScore + 1);
                    if (!cfGroupsWithError.containsValue(objErrVal)) {
                        cfGroupsWithError.put(keyIndex++ + "", objErrVal);
                    }
                }
            }
        }

        return cfGroupsWithError;
    }

    /**
     * An asset without an id has nothing stored yet, so the lookup is skipped and null is
     * returned; callers then create a new value.
     */
    private AssetCustomFieldValue getAssetCustomFieldValue(Asset asset, AssetCustomField assetCustomField) {
		if(asset.getId() == null){
			return null;
		}
	    return assetCustomFieldService.getCustomFieldValue(asset, assetCustomField);
    }

    @InitBinder
    public void initBinder( WebDataBinder binder ) {
        // Date fields bind from "yyyy-MM-dd" text. Because allowEmpty is true, an empty input
        // becomes null rather than a binding error.
        CustomDateEditor editor = new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd"), true);
        binder.registerCustomEditor(java.util.Date.class, editor);
    }
}

/*
 * Serves the vendor pages: an index listing, a create/edit form, a JSON view of one vendor and a
 * delete endpoint. Create and update follow one pattern: validate with VendorValidator, and on
 * errors put the vendor and its BindingResult into flash attributes and redirect back to the form.
 * There, newForm and edit reuse the flashed vendor instead of a fresh or loaded one. On success
 * the vendor is saved through VendorService and the user lands on its edit page. The JSON view
 * builds its body field by field in mapVendor.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.service.asset.VendorService;
import net.belsavia.ehelpdesk.web.validators.asset.VendorValidator;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/vendors")
public class VendorController extends ApplicationObjectSupport {

    @Autowired
    private VendorService vendorService;
    @Autowired
    private VendorValidator vendorValidator;

    @RequestMapping(method = RequestMethod.GET, value = {"", "/"})
    public String index(Model model) {
        model.addAttribute("vendors", vendorService.getAllVendors());
        // Both lists go to the same view; the second holds the vendors that VendorService reports
        // as undeletable.
        model.addAttribute("nonDelVendors", vendorService.getUndeletableVendors());
        return "vendors/index";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/new")
    public String newForm(Model model) {
        // After a failed create, the flashed vendor is already in the model; keeping it shows the
        // user's input and errors instead of an empty form.
        if (!model.containsAttribute("vendor")) {
            Vendor vendor = new Vendor();
            model.addAttribute("vendor", vendor);
        }
        return "vendors/form";
    }

    @RequestMapping(method = RequestMethod.POST)
    public String create(@ModelAttribute Vendor vendor,
                         BindingResult bindingResult,
                         HttpServletRequest request,
                         RedirectAttributes redirectAttributes) {

        vendorValidator.validate(vendor, bindingResult);
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("vendor", vendor);
            // The BindingResult is stored under MODEL_KEY_PREFIX plus the attribute name, the key
            // Spring's form binding looks up, so the errors survive the redirect paired with the
            // vendor.
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX +
                    "vendor", bindingResult);
            return "redirect:/asset/vendors/new";
        }

        vendorService.saveVendor(vendor);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        // The id read after saving picks the edit page: a vendor saved with id 7 redirects to
        // /asset/vendors/7/edit.
        return "redirect:/asset/vendors/" + vendor.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.GET, value = "/{vendor}/edit")
    public String edit(Model model, @PathVariable("vendor") Vendor vendor) {
        // Same rule as newForm: a vendor flashed by a failed update takes precedence over the one
        // converted from the path segment.
        if(!model.containsAttribute("vendor")) {
            model.addAttribute("vendor", vendor);
        }
        return "vendors/form";
    }

    @GetMapping(value = "/{id}", produces = "application/json")
    public ResponseEntity<String> view(@PathVariable("id") Integer id) throws JSONException {
        Vendor vendor = vendorService.getById(id);
        // A path id that matches no vendor loads as null and yields a 404 whose body is a
        // JSON object with only a message key.
        if(vendor == null) {
            JSONObject error = new JSONObject();
            error.put("message", "Vendor not found");

            return ResponseEntity.status(404).body(error.toString());
        } else {
            JSONObject item = new JSONObject();
            mapVendor(item, vendor);

            return ResponseEntity.ok(item.toString());
        }
    }

    @RequestMapping(method = RequestMethod.POST, value = "/{vendor}")
    public String update(@ModelAttribute("vendor") Vendor vendor,
                         BindingResult bindingResult,
                         HttpServletRequest request,
                         RedirectAttributes redirectAttributes) {

        vendorValidator.validate(vendor, bindingResult);
        if(bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("vendor", vendor);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX +
                    "vendor", bindingResult);
            // Errors go back to the edit page of the same id, where the flashed vendor and its
            // errors are picked up by edit.
            return "redirect:/asset/vendors/" + vendor.getId() + "/edit";
        }

        vendorService.saveVendor(vendor);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));
        return "redirect:/asset/vendors/" + vendor.getId() + "/edit";
    }

    @RequestMapping(method = RequestMethod.POST, value = "/delete/{vendor}")
    public void delete(@PathVariable("vendor") Vendor vendor,
                       HttpServletResponse response) {
        vendorService.deleteVendor(vendor);
        // With a void return and the response taken as an argument, the status set here is the
        // whole reply; no view is rendered.
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Copies every vendor field into the JSON object under its property name; org.json drops a key
     * whose value is null, so unset fields are absent from the output rather than present as null.
     */
    private void mapVendor(JSONObject item, Vendor vendor) throws JSONException {
        item.put("id", vendor.getId());
        item.put("name", vendor.getName());
        item.put("contactName", vendor.getContactName());
        item.put("primaryPhone", vendor.getPrimaryPhone());
        item.put("fax", vendor.getFax());
        item.put("email", vendor.getEmail());
        item.put("notes", vendor.getNotes());
        item.put("street1", vendor.getStreet1());
        item.put("street2", vendor.getStreet2());
        item.put("city", vendor.getCity());
        item.put("state", vendor.getState());
        item.put("postalCode", vendor.getPostalCode());
        item.put("country", vendor.getCountry());
        item.put("accountManagerName", vendor.getAccountManagerName());
        item.put("accountManagerEmail", vendor.getAccountManagerEmail());
        item.put("supportManagerName", vendor.getSupportManagerName());
        item.put("supportManagerEmail", vendor.getSupportManagerEmail());
        item.put("escalationManagerName", vendor.getEscalationManagerName());
        item.put("escalationManagerEmail", vendor.getEscalationManagerEmail());
        item.put("supportWebsite", vendor.getSupportWebsite());
        item.put("vendorWebsite", vendor.getVendorWebsite());
    }

}

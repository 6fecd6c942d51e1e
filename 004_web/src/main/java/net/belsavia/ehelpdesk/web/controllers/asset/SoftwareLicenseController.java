/*
 * Manages software licenses: listing, new and edit forms that also offer the vendor list,
 * validated create and update posts, and a delete that proceeds only when no asset uses the
 * license. Failed validation flashes the license and its errors and redirects to the form, whose
 * handlers reuse the flashed "softwareLicense". Success saves the license, sets a "flash.success"
 * message and redirects to the edit page. Date fields in submitted forms are bound with the fixed
 * year-month-day pattern registered in initBinder.
 */
package net.belsavia.ehelpdesk.web.controllers.asset;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.service.asset.SoftwareLicenseService;
import net.belsavia.ehelpdesk.service.asset.VendorService;
import net.belsavia.ehelpdesk.web.validators.asset.SoftwareLicenseValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/softwareLicenses")
public class SoftwareLicenseController extends ApplicationObjectSupport {

    @Autowired
    private SoftwareLicenseService softwareLicenseService;
    @Autowired
    private SoftwareLicenseValidator softwareLicenseValidator;
    @Autowired
    private VendorService vendorService;
    @Autowired
    private AssetService assetService;

    @RequestMapping(method= RequestMethod.GET, value={"","/"})
    public String index(Model model) {
        model.addAttribute("softwareLicenses", softwareLicenseService.getAllSoftwareLicenses());
        // The in-use licenses from getAllInUseSoftwareLicenses are passed as
        // nonDelSoftwareLicenses next to the full list.
        model.addAttribute("nonDelSoftwareLicenses", softwareLicenseService.getAllInUseSoftwareLicenses());
        return "softwareLicenses/index";
    }

    @RequestMapping(method=RequestMethod.GET, value="/new")
    public String newForm(Model model) {
        // The blank license and the vendor list are added only on a first visit; a license flashed
        // after a failed create is kept as submitted.
        if(!model.containsAttribute("softwareLicense")) {
            SoftwareLicense softwareLicense = new SoftwareLicense();
            model.addAttribute("softwareLicense", softwareLicense);
        }
        model.addAttribute("vendors", vendorService.getAllVendors());
        return "softwareLicenses/form";
    }

    @RequestMapping(method=RequestMethod.POST)
    public String create(@ModelAttribute SoftwareLicense softwareLicense, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        softwareLicenseValidator.validate(softwareLicense, bindingResult);
        // bindingResult already holds any type-conversion errors from binding, such as an
        // unparsable date, alongside what the validator adds, and either kind sends the user back
        // to the form.
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("softwareLicense", softwareLicense);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "softwareLicense", bindingResult);
            return "redirect:/asset/softwareLicenses/new";
        }

        softwareLicenseService.saveSoftwareLicense(softwareLicense);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));

        // getId is read after the save, so the edit page opened is the one for the saved license.
        return "redirect:/asset/softwareLicenses/" + softwareLicense.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.GET, value="/{softwareLicense}/edit")
    public String edit(Model model, @PathVariable("softwareLicense") SoftwareLicense softwareLicense) {
        if(!model.containsAttribute("softwareLicense")) {
            // Uses the license converted from the {softwareLicense} path value unless a failed
            // update flashed one here.
            model.addAttribute("softwareLicense", softwareLicense);
        }
        model.addAttribute("vendors", vendorService.getAllVendors());
        return "softwareLicenses/form";
    }

    @RequestMapping(method=RequestMethod.POST, value="/{softwareLicense}")
    public String update(@ModelAttribute("softwareLicense") SoftwareLicense softwareLicense, BindingResult bindingResult, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        softwareLicenseValidator.validate(softwareLicense, bindingResult);
        if (bindingResult.hasErrors()) {
            redirectAttributes.addFlashAttribute("softwareLicense", softwareLicense);
            redirectAttributes.addFlashAttribute(BindingResult.MODEL_KEY_PREFIX + "softwareLicense", bindingResult);
            return "redirect:/asset/softwareLicenses/" + softwareLicense.getId() + "/edit";
        }

        softwareLicenseService.saveSoftwareLicense(softwareLicense);
        request.setAttribute("flash.success", getMessageSourceAccessor().getMessage("global.saveSuccess"));

        return "redirect:/asset/softwareLicenses/" + softwareLicense.getId() + "/edit";
    }

    @RequestMapping(method=RequestMethod.POST, value="/delete/{softwareLicense}")
    public void delete(@PathVariable("softwareLicense") SoftwareLicense softwareLicense, HttpServletResponse response) {
        // Delete first asks AssetService for every asset linked to this license.
        List<Asset> assets = assetService.getAssetsBySoftwareLicense(softwareLicense);

        // Deletion happens only when no assets are linked. For example, a license used by two
        // assets gets 417 Expectation Failed and stays stored, while an unused one is deleted and
        // gets 200.
        if(assets.isEmpty()) {
            softwareLicenseService.delete(softwareLicense);
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        }
    }

    @InitBinder
    protected void initBinder(ServletRequestDataBinder binder) throws Exception {
        // A new SimpleDateFormat is made for each binder because SimpleDateFormat keeps parse
        // state and must not be shared across threads. The pattern takes a four-digit year, month
        // and day joined by dashes, and the true flag lets an empty field bind as null instead of
        // raising an error.
        binder.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyy-MM-dd"), true));
    }

}

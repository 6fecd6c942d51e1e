/*
 * Requires a non-blank vendor name that no other stored vendor already has, looking the name up
 * through the vendor service.
 */
package net.belsavia.ehelpdesk.web.validators.asset;

import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.service.asset.VendorService;
import net.belsavia.ehelpdesk.web.validators.BaseValidator;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class VendorValidator extends BaseValidator {

    @Autowired
    private VendorService vendorService;

    public boolean supports(Class<?> aClass) {
        return Vendor.class.isAssignableFrom(aClass);
    }

    public void validate(Object o, Errors errors) {
        Vendor vendor = (Vendor) o;
        if (StringUtils.isBlank(vendor.getName())) {
            errors.rejectValue("name", "global.fieldRequired", "This field cannot be empty");
        } else {
            // The lookup is skipped for a blank name. A match that shares the submitted vendor's
            // id is that vendor itself and is accepted. A match with a different id, or any match
            // for a vendor whose id is still null, is rejected.
            Vendor storedVendor = vendorService.getByName(vendor.getName());
            if (storedVendor != null && !storedVendor.getId().equals(vendor.getId())) {
                errors.rejectValue("name", "asset.vendor.validate.notunique", "Vendor name already exists");
            }
        }
    }

    public void setVendorService(VendorService vendorService) {
        this.vendorService = vendorService;
    }
}

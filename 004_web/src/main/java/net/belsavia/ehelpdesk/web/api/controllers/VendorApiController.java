/*
 * Serves vendors as JSON under /api/vendors, with list, fetch, create, update and delete handlers.
 * Each handler that takes an id loads the vendor with VendorService.getById and returns an empty
 * 404 on null. Create and update run VendorValidator on the entity about to be saved. The
 * inherited processFieldErrors turns field errors into a 400 ValidationErrorDto; otherwise the
 * vendor goes to saveVendor.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.Vendor;
import net.belsavia.ehelpdesk.service.asset.VendorService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.asset.VendorValidator;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Errors;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

@Controller
@RequestMapping("/api/vendors")
@Api(value = "vendors")
public class VendorApiController extends AbstractApiController {

    /**
     * Handles all vendor reads, saves and deletes.
     */
    @Autowired
    private VendorService vendorService;
    /**
     * Runs before each save in both create and update, so both paths enforce the same field rules.
     */
    @Autowired
    private VendorValidator vendorValidator;

    /**
     * Returns the full vendor list under a self link to /api/vendors; the raw HateoasResource type
     * lets one return type carry the list.
     */
    @ApiOperation(value = "Retrieves all vendor entities.",
            notes = "Returns all vendor entities.",
            response = Vendor.class)
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> index() {
        List<Vendor> vendorList = vendorService.getAllVendors();

        HateoasResource<List<Vendor>> hateoasResource = new HateoasResource<>(vendorList);
        hateoasResource.add(linkTo(VendorApiController.class).withSelfRel());
        return new ResponseEntity<HateoasResource>(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a vendor entity.",
            notes = "Returns a vendor entity by id.",
            response = Vendor.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Vendor Id") @PathVariable("id") Integer vendorId) {
        Vendor vendor = vendorService.getById(vendorId);

        if (vendor == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Vendor> resource = new HateoasResource<>(vendor);
        // The self link uses the id of the loaded vendor rather than the path variable; both name
        // the same record.
        resource.add(linkTo(VendorApiController.class).slash(vendor.getId()).withSelfRel());
        return new ResponseEntity<HateoasResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a vendor entity.",
            notes = "Returns the created vendor entity.",
            response = Vendor.class)
    @RequestMapping(method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam(value = "Vendor json properties") @RequestBody Vendor vendor,
                                    Errors errors) {
        // Errors holds JSON binding problems as well as the rules the validator adds, so a single
        // check decides whether to return 400.
        vendorValidator.validate(vendor, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        vendorService.saveVendor(vendor);

        HttpHeaders headers = new HttpHeaders();
        // The Location header is built after saveVendor, from whatever id the vendor carries once
        // saved, for example .../api/vendors/12.
        headers.setLocation(linkTo(VendorApiController.class).slash(vendor.getId()).toUri());

        return new ResponseEntity<>(vendor, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a vendor entity.",
            notes = "Returns the updated vendor entity.",
            response = Vendor.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Vendor Id") @PathVariable("id") Integer vendorId,
                                 @ApiParam(value = "Vendor json properties") @RequestBody Vendor jsonVendor,
                                 Errors errors) {

        Vendor vendor = vendorService.getById(vendorId);
        if (vendor == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Only id is excluded, so every other property in the body replaces the stored one,
        // including nulls for fields left out. An id sent in the body is ignored and the path id
        // wins.
        BeanUtils.copyProperties(jsonVendor, vendor, "id");

        // The merged vendor is validated, so the rules apply to the final state rather than to a
        // partial body.
        vendorValidator.validate(vendor, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        vendorService.saveVendor(vendor);

        // Responds 200 with the saved vendor itself, with no links added.
        return new ResponseEntity<>(vendor, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a vendor entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Vendor Id") @PathVariable("id") Integer vendorId) {
        // The 404 check runs before deleteVendor, so an unknown id never reaches the service's
        // delete.
        Vendor vendor = vendorService.getById(vendorId);

        if (vendor == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        vendorService.deleteVendor(vendor);
        // A successful delete returns 200 with an empty body.
        return new ResponseEntity<>(HttpStatus.OK);
    }

}

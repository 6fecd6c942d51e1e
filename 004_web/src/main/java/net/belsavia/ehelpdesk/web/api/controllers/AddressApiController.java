/*
 * Exposes create, read, update and delete of single addresses as a JSON REST resource under
 * /api/addresses. Every handler that takes an id loads the address through AddressService first
 * and answers 404 when it is absent, so nothing changes for an unknown id. Writes pass through
 * AddressValidator, and the inherited processFieldErrors turns any field errors into a
 * ValidationErrorDto returned with 400 before anything is saved.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import net.belsavia.ehelpdesk.domain.Address;
import net.belsavia.ehelpdesk.service.AddressService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.AddressValidator;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Errors;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@SuppressWarnings("unchecked")
@Controller
@RequestMapping("/api/addresses")
@Api( value = "addresses")
public class AddressApiController extends AbstractApiController {

    /**
     * All loading, saving and deleting of addresses goes through this service.
     */
    @Autowired
    private AddressService addressService;
    /**
     * Fills the request's Errors with field errors; every write handler checks hasErrors right
     * after calling it.
     */
    @Autowired
    private AddressValidator addressValidator;

    /**
     * Returns the address with a self link such as /api/addresses/7 for id 7, or an empty 404 when
     * no address has that id.
     */
    @ApiOperation(value = "Retrieves an address entity.", notes = "Retrieves an address entity by id", response = Address.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> getItem(@ApiParam("Address Id") @PathVariable("id") Integer addressId) {

        Address address = addressService.getById(addressId);
        if (address == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Address> hateoasResource = new HateoasResource<Address>(address);
        hateoasResource.add(ControllerLinkBuilder.linkTo(AddressApiController.class).slash(address.getId()).withSelfRel());
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new address entity.", notes = "Returns the created entity address.", response = Address.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam("Address json properties") @RequestBody Address address,
                                    Errors errors) {
        //Validate the address object.
        addressValidator.validate(address, errors);
        // Any field error stops the request here with 400 and the error DTO, so an invalid address
        // is never saved.
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        addressService.saveAddress(address);

        HttpHeaders headers = new HttpHeaders();
        // Built after saveAddress so the Location header reads the id the address holds once
        // saved, e.g. /api/addresses/42.
        headers.setLocation(ControllerLinkBuilder.linkTo(AddressApiController.class).slash(address.getId()).toUri());

        return new ResponseEntity(address, headers, HttpStatus.CREATED);
    }

    /**
     * Loads the stored address, overlays the JSON onto it, validates the merged result and saves
     * it; 404 if the id is unknown.
     */
    @ApiOperation(value = "Updates an address entity.", notes = "Returns the updated address entity.", response = Address.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes =
            "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam("Address Id") @PathVariable("id") Integer addressId,
                                 @RequestBody Address jsonAddress, Errors errors) {

        Address address = addressService.getById(addressId);
        if (address == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // Copies every property except id, nulls included, so a field left out of the JSON clears
        // that field on the stored address, and the path id always wins over any id in the body.
        BeanUtils.copyProperties(jsonAddress, address, new String[]{"id"});

        // Validation runs on the merged entity, not the raw JSON, so the rules see the values that
        // would actually be saved.
        addressValidator.validate(address, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        addressService.saveAddress(address);

        return new ResponseEntity(address, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes an address entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam("Address Id") @PathVariable("id") Integer addressId) {

        // Loading first means an unknown id ends in 404 and deleteAddress only receives a stored
        // address.
        Address address = addressService.getById(addressId);

        if (address == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        addressService.deleteAddress(address);

        return new ResponseEntity(HttpStatus.OK);
    }

}

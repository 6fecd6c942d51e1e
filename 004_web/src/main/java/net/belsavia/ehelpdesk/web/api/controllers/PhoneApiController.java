/*
 * Exposes create, read, update and delete over HTTP for Phone entities at /api/phones, handing
 * storage to PhoneService and checks to PhoneValidator. Reads wrap their result in a
 * HateoasResource with a self link, while writes return the bare entity. Create and update follow
 * the same order: validate into the Spring-bound Errors, turn any field errors into a
 * ValidationErrorDto through the inherited processFieldErrors and answer 400, and save only when
 * no errors were found. Item routes look the phone up first, so an unknown id gives 404 before any
 * validation, save or delete runs.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.service.PhoneService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.PhoneValidator;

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

@Controller
@RequestMapping(value = "/api/phones")
@Api("phones")
public class PhoneApiController extends AbstractApiController {

    @Autowired
    private PhoneService phoneService;
    @Autowired
    private PhoneValidator phoneValidator;


    @ApiOperation(value = "Retrieves all phone entities.", notes = "Returns all phone entities.", response = Phone.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> index() {
        // The whole list is returned in one resource with a single self link to the collection.
        // There is no paging and no per-item link.
        List<Phone> phoneList = phoneService.getAll();

        HateoasResource<List<Phone>> hateoasResource = new HateoasResource<>(phoneList);

        hateoasResource.add(ControllerLinkBuilder.linkTo(PhoneApiController.class).withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a phone entity.", notes = "Returns a phone entity.", response = Phone.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Phone Id") @PathVariable("id") Integer phoneId) {
        Phone phone = phoneService.getById(phoneId);
        // A null lookup result means no phone has that id, and the response is a 404 with an empty
        // body.
        if (phone == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Phone> resource = new HateoasResource<>(phone);

        // slash appends the id as a path segment, so phone id 7 gives a self link ending
        // /api/phones/7, the same path the item route answers.
        resource.add(ControllerLinkBuilder.linkTo(PhoneApiController.class).slash(phone.getId()).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new phone entity.", notes = "Returns the created phone entity.", response = Phone.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = {"application/json"})
    public @ResponseBody
    ResponseEntity<?> create(@ApiParam(value = "Phone json properties") @RequestBody Phone phone, Errors errors) {
        // Errors must directly follow the @RequestBody parameter for Spring to bind it. The
        // validator records its field errors there, and any error stops the request before
        // savePhone.
        phoneValidator.validate(phone, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        phoneService.savePhone(phone);

        // The Location header is built only after savePhone, so it carries whatever id the phone
        // holds once saved rather than the one sent in the body.
        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ControllerLinkBuilder.linkTo(PhoneApiController.class).slash(phone.getId()).toUri());

        return new ResponseEntity(phone, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a phone entity.", notes = "Returns the updated phone entity.", response = Phone.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = {"application/json"})
    public @ResponseBody
    ResponseEntity update(@ApiParam(value = "Phone Id") @PathVariable("id") Integer phoneId,
                          @ApiParam(value = "Phone json properties") @RequestBody Phone jsonPhone,
                          Errors errors) {
        // Loading the stored phone first means an unknown id returns 404, so a PUT never creates a
        // record.
        Phone phone = phoneService.getById(phoneId);
        if (phone == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Copies every property from the request body onto the loaded phone except id, so the path
        // id always wins over any id in the JSON. Properties absent from the JSON are still copied
        // with whatever the deserialized object holds, so a PUT replaces the whole entity rather
        // than merging fields.
        BeanUtils.copyProperties(jsonPhone, phone, "id");

        // Validation runs on the merged entity, not the raw body, so the rules see the exact state
        // that would be saved.
        phoneValidator.validate(phone, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        phoneService.savePhone(phone);

        return new ResponseEntity(phone, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a phone entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = {"application/json"})
    public @ResponseBody
    ResponseEntity delete(@ApiParam(value = "Phone Id") @PathVariable("id") Integer phoneId) {
        // The lookup comes before deletion, so an unknown id gives 404 and deletePhone is only
        // called with a loaded entity.
        Phone phone = phoneService.getById(phoneId);
        if (phone == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        phoneService.deletePhone(phone);

        return new ResponseEntity(HttpStatus.OK);
    }
}

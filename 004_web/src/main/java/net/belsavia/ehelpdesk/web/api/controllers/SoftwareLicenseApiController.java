/*
 * Exposes create, read, update and delete for SoftwareLicense entities at /api/software-licenses,
 * with SoftwareLicenseService doing the storage and SoftwareLicenseValidator the checks. GET
 * responses are wrapped in a HateoasResource with a self link, while POST and PUT return the
 * licence itself. Writes always validate into the bound Errors before saving and turn failures
 * into a ValidationErrorDto with status 400 through the inherited processFieldErrors. The id-based
 * routes fetch the stored licence first, so a missing id yields 404 and nothing is validated,
 * saved or deleted.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.SoftwareLicense;
import net.belsavia.ehelpdesk.service.asset.SoftwareLicenseService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.asset.SoftwareLicenseValidator;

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
@RequestMapping(value = "/api/software-licenses")
@Api("software licenses")
public class SoftwareLicenseApiController extends AbstractApiController {

    @Autowired
    private SoftwareLicenseService softwareLicenseService;
    @Autowired
    private SoftwareLicenseValidator softwareLicenseValidator;

    @ApiOperation(value = "Retrieves all software licence entities.", notes = "Returns all software licence entities.", response = SoftwareLicense.class)
    @RequestMapping(method = RequestMethod.GET, produces = {"application/json"})
    public ResponseEntity<HateoasResource> index() {
        // Every licence is loaded in one call, and the list gets one self link to the collection
        // and no per-item links.
        List<SoftwareLicense> softwareLicenses = softwareLicenseService.getAllSoftwareLicenses();
        HateoasResource<List<SoftwareLicense>> resource = new HateoasResource<>(softwareLicenses);
        resource.add(ControllerLinkBuilder.linkTo(SoftwareLicenseApiController.class).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a software licence entity.", notes = "Returns a software licence entity by id.", response = SoftwareLicense.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = {"application/json"})
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Software Licence Id") @PathVariable("id") Integer slID) {
        SoftwareLicense softwareLicense = softwareLicenseService.getById(slID);
        // A null from getById means no licence has that id, so the response is a 404 with an empty
        // body.
        if (softwareLicense == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<SoftwareLicense> resource = new HateoasResource<>(softwareLicense);

        // For id 12 the self link ends /api/software-licenses/12, which matches the path of this
        // item route.
        resource.add(ControllerLinkBuilder.linkTo(SoftwareLicenseApiController.class).slash(softwareLicense.getId()).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);

    }

    @ApiOperation(value = "Creates a new software licence entity.", notes = "Returns the created software licence entity.", response = SoftwareLicense.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = {"application/json"})
    public @ResponseBody
    ResponseEntity<?> create(@ApiParam(value = "Software Licence json property") @RequestBody SoftwareLicense softwareLicense, Errors errors) {
        // Spring binds Errors only when it directly follows the @RequestBody parameter. The
        // validator adds field errors there, and any error returns 400 before saveSoftwareLicense
        // is reached.
        softwareLicenseValidator.validate(softwareLicense, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        softwareLicenseService.saveSoftwareLicense(softwareLicense);

        // The Location URI reads the id only after saveSoftwareLicense, so it reflects the id the
        // licence holds once saved.
        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ControllerLinkBuilder.linkTo(SoftwareLicenseApiController.class).slash(softwareLicense.getId()).toUri());

        return new ResponseEntity(softwareLicense, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a software licence entity.", notes = "Returns the updated software licence entity.", response = SoftwareLicense.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = {"application/json"})
    public @ResponseBody
    ResponseEntity update(@ApiParam(value = "Software Licence Id") @PathVariable("id") Integer slId, @ApiParam(value = "Software Licence json property") @RequestBody SoftwareLicense jsonSL, Errors errors) {
        // The stored licence is fetched first so that an unknown id returns 404, and a PUT cannot
        // create a new record.
        SoftwareLicense savedSL = softwareLicenseService.getById(slId);
        if (savedSL == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // All properties of the body object are copied onto the stored licence except id, so the
        // path id is kept whatever the JSON says. Properties left out of the JSON are copied too,
        // with the values the deserialized object holds, so this acts as a full replacement.
        BeanUtils.copyProperties(jsonSL, savedSL, "id");

        // The merged object is what gets validated, so the rules check the state that would
        // actually be written.
        softwareLicenseValidator.validate(savedSL, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        // The loaded instance is saved, not jsonSL, so the record written keeps the id from the
        // path.
        softwareLicenseService.saveSoftwareLicense(savedSL);

        return new ResponseEntity(savedSL, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a software licence entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = {"application/json"})
    public @ResponseBody
    ResponseEntity delete(@ApiParam(value = "Software Licence Id") @PathVariable("id") Integer softwareLicenseId) {
        // The lookup first turns a missing id into a 404, so delete is only ever given a loaded
        // licence.
        SoftwareLicense softwareLicense = softwareLicenseService.getById(softwareLicenseId);
        if (softwareLicense == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        softwareLicenseService.delete(softwareLicense);

        return new ResponseEntity(HttpStatus.OK);
    }
}

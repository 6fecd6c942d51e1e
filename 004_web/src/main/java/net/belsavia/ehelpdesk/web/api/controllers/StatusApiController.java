/*
 * Provides create, read, update and delete for Status entities at /api/statuses through
 * StatusService, with StatusApiValidator guarding writes. Reads return a HateoasResource carrying
 * a self link, and writes return the status directly. POST and PUT both validate into the
 * request's bound Errors first, answer 400 with the ValidationErrorDto built by the inherited
 * processFieldErrors when anything fails, and save only after a clean pass. Routes taking an id
 * resolve the stored status before doing anything else, so a missing id gives 404.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.service.StatusService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.StatusApiValidator;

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
@RequestMapping(value = "/api/statuses")
@Api("statuses")
public class StatusApiController extends AbstractApiController {

    @Autowired
    private StatusService statusService;
    @Autowired
    private StatusApiValidator statusValidator;

    @ApiOperation(value = "Retrieves all status entities.", notes = "Returns all status entities.", response = Status.class)
    @RequestMapping(method = RequestMethod.GET, produces = {"application/json"})
    public ResponseEntity<HateoasResource> index() {
        // All statuses are returned together under one collection self link.
        List<Status> statusList = statusService.getAllStatuses();

        HateoasResource<List<Status>> hateoasResource = new HateoasResource<>(statusList);

        hateoasResource.add(ControllerLinkBuilder.linkTo(StatusApiController.class).withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a status entity.", notes = "Returns a status entity.", response = Status.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = {"application/json"})
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Status Id") @PathVariable("id") Integer statusId) {
        Status status = statusService.getStatusById(statusId);
        // getStatusById returning null is the only not-found signal here, and it becomes a 404
        // with no body.
        if (status == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Status> resource = new HateoasResource<>(status);

        // The id is appended as a path segment, so status id 4 gets a self link ending
        // /api/statuses/4.
        resource.add(ControllerLinkBuilder.linkTo(StatusApiController.class).slash(status.getId()).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a status entity.", notes = "Returns the created status entity.", response = Status.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = {"application/json"})
    public @ResponseBody
    ResponseEntity<?> create(@ApiParam(value = "Status json properties") @RequestBody Status status, Errors errors) {
        // Errors is bound by Spring because it sits right after the @RequestBody parameter.
        // StatusApiValidator writes its field errors into it, and a non-empty result stops the
        // request before saveStatus.
        statusValidator.validate(status, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        statusService.saveStatus(status);

        // The header is built after saveStatus, so the Location reflects the id the status holds
        // once saved.
        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ControllerLinkBuilder.linkTo(StatusApiController.class).slash(status.getId()).toUri());

        return new ResponseEntity(status, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a status entity.", notes = "Returns the updated status entity.", response = Status.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = {"application/json"})
    public @ResponseBody
    ResponseEntity update(@ApiParam(value = "Status Id") @PathVariable("id") Integer statusId,
                          @ApiParam(value = "Status json properties") @RequestBody Status jsonStatus,
                          Errors errors) {
        // Fetching the stored status first makes an unknown id a 404, so PUT only ever updates an
        // existing status.
        Status status = statusService.getStatusById(statusId);
        if (status == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Every property of the request object except id overwrites the stored status, so the path
        // id always survives. Fields the client omitted are copied as the deserialized object
        // holds them, so the update replaces the whole status rather than patching parts of it.
        BeanUtils.copyProperties(jsonStatus, status, "id");

        // The validator sees the merged status, so it judges the final values rather than the body
        // alone.
        statusValidator.validate(status, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        statusService.saveStatus(status);

        return new ResponseEntity(status, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a status entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = {"application/json"})
    public @ResponseBody
    ResponseEntity delete(@ApiParam(value = "Status Id") @PathVariable("id") Integer statusId) {
        // Resolving the id first means a missing status returns 404, and deleteStatus only
        // receives a loaded entity.
        Status status = statusService.getStatusById(statusId);
        if (status == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        statusService.deleteStatus(status);

        return new ResponseEntity(HttpStatus.OK);
    }

}

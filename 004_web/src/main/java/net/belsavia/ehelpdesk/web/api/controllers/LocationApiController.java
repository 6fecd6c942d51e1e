/*
 * Serves a JSON REST API under /api/locations for listing, reading, creating, updating and
 * deleting locations, with LocationService doing all loading, saving and removing. Reads wrap
 * their result in a HateoasResource with a self link built from this controller's mapping. Create
 * and update validate with LocationValidator and, when any field error is found, answer 400 with
 * the DTO that processFieldErrors builds. Every method taking an id first loads the location and
 * answers 404 with no body when it is absent.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.LocationValidator;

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
@RequestMapping(value = "/api/locations")
@Api(value="locations")
public class LocationApiController extends AbstractApiController {

    /**
     * These two injected collaborators are the controller's only state, shared by all requests.
     */
    @Autowired
    private LocationService locationService;
    @Autowired
    private LocationValidator locationValidator;

    @ApiOperation(
        value = "Retrieves all location entities.",
        notes = "Returns all location entities.",
        response = Location.class
    )
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> index() {
        // Everything the service returns is wrapped at once; there is no paging or filtering.
        List<Location> locationList = locationService.getAllLocations();
        HateoasResource<List<Location>> hateoasResource = new HateoasResource<List<Location>>(locationList);
        hateoasResource.add(ControllerLinkBuilder.linkTo(LocationApiController.class).withSelfRel());
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Retrieves a location entity.",
        notes = "Returns a location entity by id.",
        response = Location.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Location Id")
                                                   @PathVariable("id") Integer locationId) {
        Location location = locationService.getLocationById(locationId);
        if (location == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        HateoasResource<Location> resource = new HateoasResource<Location>(location);
        // The self link takes the id from the loaded location; for location 4 it ends in
        // /api/locations/4.
        resource.add(ControllerLinkBuilder.linkTo(LocationApiController.class).slash(location.getId()).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Creates a new location entity.",
        notes = "Returns the created location entity.",
        response = Location.class
    )
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam(value = "Location json properties")
                                    @RequestBody Location location, Errors errors) {
        // Spring binds this Errors argument because it directly follows the @RequestBody
        // parameter. The validator writes its findings into it, and the method returns 400 itself
        // on any error.
        locationValidator.validate(location, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        locationService.saveLocation(location);

        HttpHeaders headers = new HttpHeaders();
        // The URI is built after saveLocation, so it carries the id the location holds once saved
        // rather than anything supplied before the save.
        headers.setLocation(ControllerLinkBuilder.linkTo(LocationApiController.class).slash(location.getId()).toUri());

        return new ResponseEntity(location, headers, HttpStatus.CREATED);
    }

    @ApiOperation(
        value = "Updates a location entity.",
        notes = "Returns the updated location entity.",
        response = Location.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Location Id")
                                 @PathVariable("id") Integer locationId,
                                 @ApiParam(value = "Location json properties")
                                 @RequestBody Location jsonLocation, Errors errors) {

        Location location = locationService.getLocationById(locationId);
        if (location == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // All readable properties of the request body replace the stored ones except id, so the
        // path id always decides which record changes. A property missing from the JSON takes the
        // freshly bound Location's value, overwriting the stored value.
        BeanUtils.copyProperties(jsonLocation, location, "id");

        // The merged location is validated, not the raw body, so the check covers exactly what
        // would be saved. A failure skips the save, though the loaded instance already holds the
        // copied values.
        locationValidator.validate(location, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        locationService.saveLocation(location);

        return new ResponseEntity(location, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Deletes a location entity.",
        notes = "Returns the operation status code.",
        response = HttpStatus.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Location Id")
                                 @PathVariable("id") Integer locationId) {
        Location location = locationService.getLocationById(locationId);
        if (location == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // Success answers 200 with an empty body rather than the removed location.
        locationService.deleteLocation(location);
        return new ResponseEntity(HttpStatus.OK);
    }
}

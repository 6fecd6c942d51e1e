/*
 * Serves user role groups as JSON under /api/user-role-groups, with list, fetch, create, update
 * and delete handlers plus an assignments sub-resource. Every handler that takes an id first loads
 * the group through UserRoleGroupService and returns an empty 404 when the lookup gives null.
 * Before saving, create and update run UserRoleGroupApiValidator, and the inherited
 * processFieldErrors turns any failures into a 400 body. A group whose userRole is null counts as
 * a ticket pool: an update cannot change its role, group or id, and it cannot be deleted.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.UserRoleGroupApiValidator;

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
@RequestMapping("/api/user-role-groups")
@Api(value = "user role groups")
public class UserRoleGroupApiController extends AbstractApiController {

    /**
     * Handles every lookup, save and delete, so the controller keeps no entity state between
     * requests.
     */
    @Autowired
    private UserRoleGroupService userRoleGroupService;
    /**
     * Checks the entity that is about to be saved; on update that is the stored entity after the
     * merge, not the raw request body.
     */
    @Autowired
    private UserRoleGroupApiValidator userRoleGroupApiValidator;

    /**
     * Returns every group in one HateoasResource with a self link to the collection URI; an empty
     * list still gets 200.
     */
    @ApiOperation(value = "Retrieves all user role group entities.",
            notes = "Returns all user role group entities.",
            response = UserRole.class)
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<List<UserRoleGroup>>> index() {
        List<UserRoleGroup> userRoleGroups = userRoleGroupService.getAllUserRoleGroup();

        HateoasResource<List<UserRoleGroup>> resource = new HateoasResource<>(userRoleGroups);
        resource.add(linkTo(UserRoleGroupApiController.class).withSelfRel());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a user role group entity.",
            notes = "Returns a user role group entity by id.",
            response = UserRole.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<UserRoleGroup>> getItem(@ApiParam(value = "User Role Group Id") @PathVariable("id") Integer id) {
        UserRoleGroup userRoleGroup = userRoleGroupService.getUserRoleGroupById(id);

        // A null lookup gives a 404 with no body; update, delete and getAssignments follow the
        // same pattern.
        if (userRoleGroup == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<UserRoleGroup> resource = new HateoasResource<>(userRoleGroup);
        // The self link is the collection URI with the requested id appended, so id 7 gives
        // .../api/user-role-groups/7.
        resource.add(linkTo(UserRoleGroupApiController.class).slash(id).withSelfRel());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new user role group entity.",
            notes = "Returns the created user role group entity.",
            response = UserRole.class)
    @RequestMapping(method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity create(@ApiParam(value = "User Role Group json properties") @RequestBody UserRoleGroup userRoleGroup,
                                 Errors errors) {

        // Errors collects both binding problems from the JSON body and the validator's rejections,
        // so one hasErrors check covers both.
        userRoleGroupApiValidator.validate(userRoleGroup, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        userRoleGroupService.saveUserRoleGroup(userRoleGroup);

        HttpHeaders headers = new HttpHeaders();
        // The Location header is built after saveUserRoleGroup returns, so getId() reads whatever
        // id the entity holds once it is saved.
        headers.setLocation(linkTo(UserRoleGroupApiController.class)
                .slash(userRoleGroup.getId()).toUri());

        return new ResponseEntity<>(userRoleGroup, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a user role group entity.",
            notes = "Returns the updated user role group entity.",
            response = UserRole.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "User Role Group Id") @PathVariable("id") Integer id,
                                 @ApiParam(value = "User Role Group json properties") @RequestBody UserRoleGroup jsonUserRoleGroup,
                                 Errors errors) {


        // The request body is merged onto the stored entity rather than saved as is, so the entity
        // keeps its id and the collections excluded below.
        UserRoleGroup userRoleGroup = userRoleGroupService.getUserRoleGroupById(id);
        if (userRoleGroup == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        boolean tp = isTicketPool(userRoleGroup);
        String[] exclude;
        // A ticket pool also excludes userRole and group, so after the copy its userRole is still
        // null and it stays a ticket pool. Other groups may take a new userRole and group from the
        // body. id, assignments and tickets are never copied in either case.
        if(tp) {
            exclude = new String[]{"id", "userRole", "group", "assignments", "tickets"};
        } else {
            exclude = new String[]{"id", "assignments", "tickets"};
        }

        // BeanUtils copies every other matching property, null values included, so a field left
        // out of the JSON overwrites the stored value with null.
        BeanUtils.copyProperties(jsonUserRoleGroup, userRoleGroup, exclude);

        // Validation runs on the merged entity; a 400 here returns before any save, although the
        // loaded entity has already been changed in memory.
        userRoleGroupApiValidator.validate(userRoleGroup, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        userRoleGroupService.saveUserRoleGroup(userRoleGroup);

        // Responds 200 with the saved entity itself, without a HateoasResource wrapper or links.
        return new ResponseEntity<>(userRoleGroup, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a user role group entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "User Role Group Id") @PathVariable("id") Integer id) {

        UserRoleGroup userRoleGroup = userRoleGroupService.getUserRoleGroupById(id);

        if (userRoleGroup == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Ticket pools are refused with a 400 and a one-key JSON map under "error". The check
        // comes after the 404 test, so an unknown id still gets 404.
        if(isTicketPool(userRoleGroup)) {
            Map<String, String> error = new HashMap<>();
            error.put("error", "Deleting Ticket Pool is not allowed");
            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        userRoleGroupService.delete(userRoleGroup);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves all assignments for a user role group entity.",
            notes = "Returns all assignments for a user role group entity.",
            response = Assignment.class)
    @RequestMapping(value = "/{id}/assignments", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<Set<Assignment>>> getAssignments(@ApiParam(value = "User Role Group Id") @PathVariable("id") Integer id) {
        UserRoleGroup userRoleGroup = userRoleGroupService.getUserRoleGroupById(id);

        if (userRoleGroup == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Wraps the assignments set that came back with the loaded group; for id 7 the self link
        // is .../api/user-role-groups/7/assignments.
        HateoasResource<Set<Assignment>> resource = new HateoasResource<>(userRoleGroup.getAssignments());
        resource.add(linkTo(UserRoleGroupApiController.class).slash(id).slash("assignments").withSelfRel());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * A group is a ticket pool exactly when it has no user role; update and delete both rely on
     * this test.
     */
    private boolean isTicketPool(UserRoleGroup userRoleGroup) {
        return userRoleGroup.getUserRole() == null;
    }
}

/*
 * Serves a JSON REST API under /api/groups for listing, reading, creating, updating and deleting
 * groups, with GroupService doing all storage work. The two read methods wrap their result in a
 * HateoasResource carrying a self link built from this controller's mapping. The two write methods
 * run GroupValidator on the object about to be stored. On any field error they answer 400 with the
 * DTO that processFieldErrors builds. Every method taking an id looks the group up first and
 * answers 404 with no body when it is missing.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.GroupValidator;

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
@RequestMapping(value = "/api/groups")
@Api(value="groups")
public class GroupApiController extends AbstractApiController {

    /**
     * The controller holds no state of its own besides these two injected collaborators, so
     * concurrent requests share only the service and validator.
     */
    @Autowired
    private GroupService groupService;
    @Autowired
    private GroupValidator groupValidator;

    @ApiOperation(
        value = "Retrieves all group entities.",
        notes = "Returns all group entities.",
        response = Group.class
    )
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> index() {
        // No paging or filtering is applied here; whatever list the service returns is wrapped as
        // is and sent with 200.
        List<Group> groupList = groupService.getAllGroups();
        HateoasResource<List<Group>> hateoasResource = new HateoasResource<List<Group>>(groupList);
        hateoasResource.add(ControllerLinkBuilder.linkTo(GroupApiController.class).withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Retrieves a group entity.",
        notes = "Returns a group entity by id.",
        response = Group.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Group Id")
                                                   @PathVariable("id") Integer groupId) {

        Group group = groupService.getGroupById(groupId);
        if (group == null) {
            // A missing group gives a bare 404 with no error DTO, unlike validation failures,
            // which carry a body.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        HateoasResource<Group> resource = new HateoasResource<Group>(group);
        // The self link uses the loaded group's id rather than the raw path value; for id 7 it
        // ends in /api/groups/7.
        resource.add(ControllerLinkBuilder.linkTo(GroupApiController.class).slash(group.getId()).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Creates a new group entity.",
        notes = "Returns the created group entity.",
        response = Group.class
    )
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam(value = "Group json properties")
                                    @RequestBody Group group, Errors errors) {
        // Spring binds the Errors argument placed right after the @RequestBody parameter.
        // Validator findings are collected there, and the method checks hasErrors itself instead
        // of relying on an exception.
        groupValidator.validate(group, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        groupService.saveGroup(group);

        HttpHeaders headers = new HttpHeaders();
        // The Location URI is built after saveGroup because it reads the id the group carries at
        // that point. Built earlier, it would hold whatever id the request body supplied.
        headers.setLocation(ControllerLinkBuilder.linkTo(GroupApiController.class).slash(group.getId()).toUri());

        return new ResponseEntity(group, headers, HttpStatus.CREATED);
    }

    @ApiOperation(
        value = "Updates new group entity.",
        notes = "Returns the updated group entity.",
        response = Group.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Group Id")
                                 @PathVariable("id") Integer groupId,
                                 @ApiParam(value = "Group json properties")
                                 @RequestBody Group jsonGroup, Errors errors) {

        Group group = groupService.getGroupById(groupId);
        if (group == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // Every readable property of the request body overwrites the stored group except id, so
        // the path id always wins over any id in the JSON. A property left out of the JSON takes
        // the value the freshly bound Group holds, not the stored one.
        BeanUtils.copyProperties(jsonGroup, group, "id");

        // Validation runs on the merged group, after the copy, so it judges exactly what would be
        // saved. On failure saveGroup is skipped, though the loaded instance already holds the
        // copied values.
        groupValidator.validate(group, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        groupService.saveGroup(group);

        return new ResponseEntity(group, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Deletes a group entity.",
        notes = "Returns the operation status code.",
        response = HttpStatus.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Group Id")
                                 @PathVariable("id") Integer groupId) {
        Group group = groupService.getGroupById(groupId);
        if (group == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // Success answers 200 with an empty body rather than echoing the removed group.
        groupService.deleteGroup(group);
        return new ResponseEntity(HttpStatus.OK);
    }
}

/*
 * Exposes REST endpoints under /api/user-roles to list, read, create, update and delete user
 * roles. Each lookup by id answers 404 when the service returns null. Create and update check the
 * role with UserRoleApiValidator, return 400 with a ValidationErrorDto built by the inherited
 * processFieldErrors on errors, and save only when validation passes. Read responses are wrapped
 * in HateoasResource with a self link built from the class mapping.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.UserRoleService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.UserRoleApiValidator;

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

/**
 * The User Role entity endpoints.
 */
@Controller
@RequestMapping("/api/user-roles")
@Api(value = "user roles")
public class UserRoleApiController extends AbstractApiController{
    @Autowired
    private UserRoleService userRoleService;

    @Autowired
    private UserRoleApiValidator userRoleValidator;

    @Autowired
    private RoleService roleService;

    /**
     * Get all userRoles.
     *
     * @return      the List of UserRoles.
     */
    @ApiOperation(value = "Retrieves all user role entities.", notes = "Returns all user role entities.",
            response = UserRole.class)
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> index(){
        // Returns every user role from the service, unfiltered and unpaged.
        List<UserRole> userRoleList = userRoleService.getAll();

        HateoasResource<List<UserRole>> hateoasResource = new HateoasResource<>(userRoleList);

        hateoasResource.add(linkTo(UserRoleApiController.class).withSelfRel());

        return new ResponseEntity<>(hateoasResource, HttpStatus.OK);
    }

    /**
     * Get a UserRole by id.
     *
     * @param userRoleId    the UserRole id.
     *
     * @return      the UserRole.
     */
    @ApiOperation(value = "Retrieves a user role entity.", notes = "Returns a user role entity by id.",
            response = UserRole.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "User Role Id") @PathVariable("id") Integer userRoleId) {
        // A null from getUserRoleById becomes a 404 with an empty body.
        final UserRole userRole = userRoleService.getUserRoleById(userRoleId);
        if(userRole == null) return new ResponseEntity<>(HttpStatus.NOT_FOUND);

        HateoasResource<UserRole> resource = new HateoasResource<>(userRole);

        // The self link is /api/user-roles/{id}, taken from the loaded role.
        resource.add(linkTo(UserRoleApiController.class).slash(userRole.getId()).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Rest controller to create a new user role.
     *
     * @param userRole      the User Role json properties.
     *
     * @return      the ResponseEntity.
     */
    @ApiOperation(value = "Creates a new user role entity.", notes = "Returns the created user role entity.",
            response = UserRole.class)
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam(value = "User Role json properties")
                                        @RequestBody UserRole userRole, Errors errors){

        // The role is validated before saving, and any error returns 400 without calling save.
        userRoleValidator.validate(userRole, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());

            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        userRoleService.save(userRole);

        HttpHeaders headers = new HttpHeaders();
        // The Location header is built after save, from the id the role then has. For example, id
        // 3 gives .../api/user-roles/3.
        headers.setLocation(linkTo(UserRoleApiController.class).slash(userRole.getId()).toUri());

        return new ResponseEntity<>(userRole, headers, HttpStatus.CREATED);
    }

    /**
     * Rest controller to update the UserRole.
     *
     * @param userRoleId      the UserRole id.
     * @param jsonUserRole      the UserRole json properties.
     *
     * @return      the ResponseEntity.
     */
    @ApiOperation(value = "Updates a user role entity.", notes = "Returns the updated user role entity.",
            response = UserRole.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "User Role Id") @PathVariable("id") Integer userRoleId,
                                 @ApiParam(value = "User Role json properties") @RequestBody UserRole jsonUserRole,
                                 Errors errors){

        // An unknown id answers 404 before the body is looked at.
        final UserRole userRole = userRoleService.getUserRoleById(userRoleId);
        if(userRole == null) return new ResponseEntity<>(HttpStatus.NOT_FOUND);

        // BeanUtils.copyProperties copies every readable property of the body onto the stored
        // role, null ones included, except id. Unlike the user update, a property left out of the
        // JSON overwrites the stored value with whatever the deserialized body holds. Excluding id
        // keeps the stored role's id from being replaced by one in the body.
        BeanUtils.copyProperties(jsonUserRole, userRole, "id");

        // Validation runs on the merged role, and only a clean result reaches save.
        userRoleValidator.validate(userRole, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());

            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        userRoleService.save(userRole);

        return new ResponseEntity<>(userRole, HttpStatus.OK);
    }

    /**
     * Rest controller to delete a user role by id.
     *
     * @param userRoleId     the UserRole id.
     * @return      the ResponseEntity.
     */
    @ApiOperation(value = "Deletes a user role entity.", notes = "Returns operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "User Role Id") @PathVariable("id") Integer userRoleId){
        // An unknown id answers 404. Otherwise the role is deleted and 200 is returned with no
        // body.
        final UserRole userRole = userRoleService.getUserRoleById(userRoleId);
        if(userRole == null){ return new ResponseEntity<>(HttpStatus.NOT_FOUND);}
        userRoleService.deleteUserRole(userRole);
        return new ResponseEntity<>(HttpStatus.OK);
    }
}

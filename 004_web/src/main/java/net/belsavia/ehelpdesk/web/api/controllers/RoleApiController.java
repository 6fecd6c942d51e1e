/*
 * Gives read-only access to Role entities at /api/roles: one GET for the full list and one for a
 * single role by id. Both delegate to RoleService and wrap the result in a HateoasResource with a
 * self link. No create, update or delete route is mapped, so roles cannot be changed through this
 * controller.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/api/roles")
@Api("roles")
public class RoleApiController extends AbstractApiController {

    @Autowired
    private RoleService roleService;

    @ApiOperation(value = "Retrieves all role entities.", notes = "Returns all role entities.", response = Role.class)
    @RequestMapping(method = RequestMethod.GET, produces = {"application/json"})
    public ResponseEntity<HateoasResource> index() {

        // All roles are returned at once under a single self link to the collection, with no
        // per-item links.
        List<Role> roleList = this.roleService.getRoles();

        HateoasResource<List<Role>> hateoasResource = new HateoasResource<>(roleList);

        hateoasResource.add(ControllerLinkBuilder.linkTo(RoleApiController.class).withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);

    }

    @ApiOperation(value = "Retrieves a role entity.", notes = "Returns a role entity.", response = Role.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = {"application/json"})
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Role Id") @PathVariable("id") Integer roleId) {
        Role role = this.roleService.getRoleById(roleId);

        // A null from getRoleById becomes a 404 with no body. Otherwise role id 3, for example,
        // gets a self link ending /api/roles/3.
        if (role == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Role> resource = new HateoasResource<>(role);

        resource.add(ControllerLinkBuilder.linkTo(RoleApiController.class).slash(role.getId()).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }
}

/*
 * Exposes asset field groups as a flat JSON REST resource under /api/asset-field-groups with list,
 * read, create, replace and delete. Each handler that takes an id loads the group through
 * AssetFieldGroupService.getById first and returns 404 on null. Writes run
 * AssetFieldGroupValidator into the request's Errors and return 400 with the DTO from
 * processFieldErrors when it records anything; otherwise they save through the same service and
 * return the group.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import com.google.api.client.http.HttpResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetFieldGroup;
import net.belsavia.ehelpdesk.service.asset.AssetFieldGroupService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.asset.AssetFieldGroupValidator;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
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

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

@Controller
@RequestMapping(value = "/api/asset-field-groups")
@Api(value = "asset field groups")
public class AssetFieldGroupApiController extends AbstractApiController {

    /**
     * Single place that lists, loads, saves and deletes groups for every handler below.
     */
    @Autowired
    private AssetFieldGroupService assetFieldGroupService;

    @Autowired
    private AssetFieldGroupValidator assetFieldGroupValidator;

    @ApiOperation(value = "Retrieves all asset field groups.",
            notes = "Returns all asset field groups.",
            response = AssetFieldGroup.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<AssetFieldGroup>>> index() {
        // All groups in one list with no paging; an empty list still yields 200 with the self
        // link.
        List<AssetFieldGroup> fieldGroups = assetFieldGroupService.getAllAssetFieldGroups();
        HateoasResource<List<AssetFieldGroup>> resource = new HateoasResource<>(fieldGroups);
        resource.add(linkTo(AssetFieldGroupApiController.class).withSelfRel());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves an asset field group.",
            notes = "Returns an asset field group by id.",
            response = AssetFieldGroup.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<AssetFieldGroup>> getItem(@ApiParam(value = "Asset Field Group id")
                                                        @PathVariable(value = "id") Integer id) {
        // A null result is the only not-found signal for this and the update and delete handlers.
        AssetFieldGroup fieldGroup = assetFieldGroupService.getById(id);

        if (fieldGroup == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            HateoasResource<AssetFieldGroup> resource = new HateoasResource<>(fieldGroup);
            // The self link is built from the path id, e.g. /api/asset-field-groups/3.
            resource.add(linkTo(AssetFieldGroupApiController.class).slash(id).withSelfRel());
            return new ResponseEntity<>(resource, HttpStatus.OK);
        }
    }

    @ApiOperation(value = "Creates an asset field group.",
            notes = "Returns the created asset field group.",
            response = AssetFieldGroup.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity create(@ApiParam(value = "Asset Field Group json properties") @RequestBody AssetFieldGroup assetFieldGroup,
                                                 Errors errors) {
        // Drops any id sent in the JSON before validation and save, so a POST body cannot carry an
        // existing group's id into saveAssetFieldGroup.
        assetFieldGroup.setId(null);
        assetFieldGroupValidator.validate(assetFieldGroup, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        } else {
            assetFieldGroupService.saveAssetFieldGroup(assetFieldGroup);
            HttpHeaders headers = new HttpHeaders();
            // getId is read after the save because it was cleared above; the URI holds whatever id
            // the group has once the save has run.
            headers.setLocation(linkTo(AssetFieldGroupApiController.class).slash(assetFieldGroup.getId()).toUri());
            // The body is the group itself, not a HateoasResource, so it carries no self link.
            return new ResponseEntity(assetFieldGroup, headers, HttpStatus.CREATED);
        }
    }

    @ApiOperation(value = "Updates an asset field group.",
            notes = "Returns the update asset field group.",
            response = AssetFieldGroup.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Asset Field Group id")
                                                 @PathVariable(value = "id") Integer id,
                                                 @ApiParam(value = "Asset Field Group json properties")
                                                 @RequestBody AssetFieldGroup jsonAssetFieldGroup,
                                                 Errors errors) {
        AssetFieldGroup fieldGroup = assetFieldGroupService.getById(id);

        if (fieldGroup == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            // Copies every readable property except id from the JSON onto the stored group, nulls
            // included, so any property the body leaves out is cleared; only id is protected, and
            // the path id always wins.
            BeanUtils.copyProperties(jsonAssetFieldGroup, fieldGroup, "id");
            // Validated after the merge, so the rules see the stored id alongside the new values.
            assetFieldGroupValidator.validate(fieldGroup, errors);

            if (errors.hasErrors()) {
                ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
                return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
            } else {
                assetFieldGroupService.saveAssetFieldGroup(fieldGroup);
                return new ResponseEntity<>(fieldGroup, HttpStatus.OK);
            }
        }
    }

    @ApiOperation(value = "Deletes an asset field group.",
            notes = "Returns the operation status code.",
            response = HttpResponse.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Asset Field Group id")
                                                 @PathVariable(value = "id") Integer id) {
        AssetFieldGroup fieldGroup = assetFieldGroupService.getById(id);

        if (fieldGroup == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            // Deletion itself is left to the service; success is 200 with an empty body.
            assetFieldGroupService.deleteAssetFieldGroup(fieldGroup);
            return new ResponseEntity<>(HttpStatus.OK);
        }
    }
}

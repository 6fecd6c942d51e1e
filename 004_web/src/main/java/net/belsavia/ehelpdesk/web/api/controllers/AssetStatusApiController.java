/*
 * Exposes asset statuses as a JSON REST resource under /api/asset-statuses, with list, read,
 * create, update and delete. Each handler looks up or saves through AssetStatusService, and create
 * and update run AssetStatusValidator first, answering 400 with a ValidationErrorDto when it
 * reports field errors. Single-item handlers answer 404 when the id is unknown, and reads return a
 * HateoasResource carrying a self link.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetStatus;
import net.belsavia.ehelpdesk.service.asset.AssetStatusService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.asset.AssetStatusValidator;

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
@RequestMapping(value = "/api/asset-statuses")
@Api(value = "asset statuses")
public class AssetStatusApiController extends AbstractApiController {

    /**
     * Performs all lookups, saves and deletes of asset statuses for this controller.
     */
    @Autowired
    private AssetStatusService assetStatusService;

    /**
     * Shared by create and update; it records field errors on the Errors argument rather than
     * throwing.
     */
    @Autowired
    private AssetStatusValidator assetStatusValidator;


    @ApiOperation(value = "Retrieves all asset statuses.",
            notes = "Returns all asset statuses.",
            response = AssetStatus.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> index() {

        List<AssetStatus> allAssetStatuses = assetStatusService.getAllAssetStatuses();
        // All statuses go into one resource with no paging.
        HateoasResource<List<AssetStatus>> hateoasResource = new HateoasResource<>(allAssetStatuses);
        // The self link resolves from the class-level mapping to the /api/asset-statuses URI on
        // the current host.
        hateoasResource.add(linkTo(AssetStatusApiController.class).withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves an asset status.",
            notes = "Returns an asset status by id.",
            response = AssetStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> getItem(@ApiParam("Asset Status id") @PathVariable("id") Integer assetStatusId) {

        AssetStatus assetStatus = assetStatusService.getById(assetStatusId);
        // A missing status gives 404 with an empty body.
        if (assetStatus == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<AssetStatus> resource = new HateoasResource<>(assetStatus);
        // The item link appends the status id to the collection URI.
        resource.add(linkTo(AssetStatusApiController.class).slash(assetStatus.getId()).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Created a new asset status.",
            notes = "Returns the created asset status.",
            response = AssetStatus.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam("Asset Status json properties") @RequestBody AssetStatus assetStatus, Errors errors) {

        // Errors is bound to the request body because it directly follows the @RequestBody
        // parameter.
        assetStatusValidator.validate(assetStatus, errors);
        if (errors.hasErrors()) {
            // With any field error the status is not saved and the response is the error DTO with
            // status 400.
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        assetStatusService.saveAssetStatus(assetStatus);

        HttpHeaders headers = new HttpHeaders();
        // The Location URI is built after the save, so it uses the id the saved object holds at
        // that point.
        headers.setLocation(linkTo(AssetStatusApiController.class).slash(assetStatus.getId()).toUri());
        return new ResponseEntity(assetStatus, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates an asset status.",
            notes = "Returns the updated asset status.",
            response = AssetStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(
            @ApiParam("Asset Status id") @PathVariable("id") Integer assetStatusId,
            @ApiParam("Asset Status json properties") @RequestBody AssetStatus jsonAssetStatus,
            Errors errors) {

        // Loading first means an unknown id returns 404 without touching the request body.
        AssetStatus savedAssetStatus = assetStatusService.getById(assetStatusId);
        if (savedAssetStatus == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // All matching properties except id are copied from the body onto the stored status;
        // fields left out of the JSON are copied as the bound object holds them, so the update
        // replaces rather than merges, and the path id is always kept.
        BeanUtils.copyProperties(jsonAssetStatus, savedAssetStatus, "id");

        // The merged object is what gets validated, so the rules see exactly what would be saved.
        assetStatusValidator.validate(savedAssetStatus, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        assetStatusService.saveAssetStatus(savedAssetStatus);

        // The updated entity is returned directly with 200, without links.
        return new ResponseEntity(savedAssetStatus, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes an asset status.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(
            @ApiParam("Asset Status id") @PathVariable("id") Integer assetStatusId) {

        AssetStatus assetStatus = assetStatusService.getById(assetStatusId);
        if (assetStatus == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // On success the response is 200 with no body.
        assetStatusService.deleteAssetStatus(assetStatus);

        return new ResponseEntity(HttpStatus.OK);
    }
}

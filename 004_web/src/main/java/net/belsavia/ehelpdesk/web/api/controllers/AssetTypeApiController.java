/*
 * Exposes asset types as a JSON REST resource under /api/asset-types, with list, read, create,
 * update and delete. All work goes through AssetTypeService; create and update check the entity
 * with AssetTypeValidator and answer 400 with a ValidationErrorDto if it records field errors.
 * Unknown ids give 404, and reads wrap the result in a HateoasResource with a self link.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetType;
import net.belsavia.ehelpdesk.service.asset.AssetTypeService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.asset.AssetTypeValidator;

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
@RequestMapping(value = "/api/asset-types")
@Api(value = "asset types")
public class AssetTypeApiController extends AbstractApiController {

    /**
     * Backs every read, save and delete of asset types in this controller.
     */
    @Autowired
    private AssetTypeService assetTypeService;

    /**
     * Used by create and update; it reports problems through the Errors argument instead of
     * throwing.
     */
    @Autowired
    private AssetTypeValidator assetTypeValidator;


    @ApiOperation(value = "Retrieves all asset types.",
            notes = "Returns all asset types.",
            response = AssetType.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<AssetType>>> index() {
        List<AssetType> assetTypes = assetTypeService.getAllAssetTypes();
        // The full list is wrapped in one resource, with no paging.
        HateoasResource<List<AssetType>> resource = new HateoasResource<>(assetTypes);
        // The self link comes from the class-level mapping, giving the /api/asset-types URI on the
        // current host.
        resource.add(linkTo(AssetTypeApiController.class).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves an asset type.",
            notes = "Returns an asset type by id.",
            response = AssetType.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<AssetType>> getItem(@ApiParam("Asset Type Id") @PathVariable("id") Integer id) {
        AssetType assetType = assetTypeService.getById(id);
        // An unknown id gives 404 with an empty body.
        if (assetType == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<AssetType> resource = new HateoasResource<AssetType>(assetType);
        // The item link appends the type's id, so id 3 gives .../api/asset-types/3.
        resource.add(linkTo(AssetTypeApiController.class).slash(assetType.getId()).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new asset type.",
            notes = "Returns the created asset type.",
            response = AssetType.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity create(@ApiParam("Asset Type json properties") @RequestBody AssetType assetType, Errors errors) {
        // Spring binds Errors to the body because it comes directly after the @RequestBody
        // parameter.
        assetTypeValidator.validate(assetType, errors);
        if (errors.hasErrors()) {
            // If any field error was recorded the type is not saved and the DTO is returned with
            // status 400.
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }
        assetTypeService.saveAssetType(assetType);

        HttpHeaders headers = new HttpHeaders();
        // The Location header is built after saving, so it uses the id present on the object once
        // the save returns.
        headers.setLocation(linkTo(AssetTypeApiController.class).slash(assetType.getId()).toUri());
        return new ResponseEntity(assetType, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates an asset type.",
            notes = "Returns the updated asset type.",
            response = AssetType.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(
            @ApiParam("Asset Type Id") @PathVariable("id") Integer id,
            @ApiParam("Asset Type json properties") @RequestBody AssetType jsonAssetType,
            Errors errors) {

        // The stored type is fetched first so a missing id answers 404 before the body is applied.
        AssetType savedAssetType = assetTypeService.getById(id);
        if (savedAssetType == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Properties are copied from the JSON-bound object onto the stored one, skipping only id,
        // so the path id always stands; anything absent from the JSON is copied as the bound
        // object holds it.
        BeanUtils.copyProperties(jsonAssetType, savedAssetType, "id");

        // Validation is done on the merged entity, after the copy, so it checks what will be
        // saved.
        assetTypeValidator.validate(savedAssetType, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        assetTypeService.saveAssetType(savedAssetType);

        // The saved entity is returned as is, with 200 and no links.
        return new ResponseEntity(savedAssetType, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes an asset type.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam("Asset Type Id") @PathVariable("id") Integer id) {

        AssetType assetType = assetTypeService.getById(id);
        if (assetType == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Success returns 200 with an empty body.
        assetTypeService.deleteAssetType(assetType);

        return new ResponseEntity(HttpStatus.OK);
    }
}

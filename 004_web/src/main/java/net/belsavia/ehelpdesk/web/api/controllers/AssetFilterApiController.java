/*
 * Exposes asset filters as a JSON REST resource under /api/asset-filters, with list, read, create,
 * update and delete, plus an endpoint that runs a stored filter to list matching assets. Every
 * handler first goes through AssetFilterService; create and update pass the filter through the
 * validator before saving, and turn any field errors into a 400 response. Reads wrap their result
 * in a HateoasResource with a self link. getAssets also fills in default paging and sort values,
 * and passes the logged-in user from UserService to the query.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetFilter;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.asset.AssetFilterService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.AssetFilterApiValidator;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Errors;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

@Controller
@RequestMapping(value = "/api/asset-filters")
@Api(value = "asset filters")
public class AssetFilterApiController extends AbstractApiController {

    /**
     * Used for every load, save and delete of asset filters, and to run a filter to get its
     * assets.
     */
    @Autowired
    private AssetFilterService assetFilterService;

    /**
     * Applied in create and update; it records problems in the request's Errors object instead of
     * throwing.
     */
    @Autowired
    private AssetFilterApiValidator assetFilterValidator;

    /**
     * Used only in getAssets, to supply the logged-in user to the asset query.
     */
    @Autowired
    private UserService userService;


    @ApiOperation(value = "Retrieves all asset filters.",
            notes = "Returns all asset filters.",
            response = AssetFilter.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource> index() {
        // The whole list is returned in one resource with one self link; there is no paging here.
        List<AssetFilter> allAssetFilters = assetFilterService.getAll();
        HateoasResource<List<AssetFilter>> hateoasResource = new HateoasResource<List<AssetFilter>>(allAssetFilters);
        // linkTo on the class resolves its class-level mapping, so the self link is the
        // /api/asset-filters URI on the current request's host.
        hateoasResource.add(linkTo(AssetFilterApiController.class).withSelfRel());
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves an asset filter.",
            notes = "Returns an asset filter by id.",
            response = AssetFilter.class)
    @RequestMapping(value = "/{assetFilterId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource> getItem(@ApiParam("Asset Filter id") @PathVariable("assetFilterId") Integer assetFilterId) {
        AssetFilter assetFilter = assetFilterService.getById(assetFilterId);

        // An unknown id gives 404 with an empty body.
        if (assetFilter == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        HateoasResource<AssetFilter> hateoasResource = new HateoasResource<AssetFilter>(assetFilter);
        // The item link is the collection URI plus the id, so id 7 gives .../api/asset-filters/7.
        Link link = linkTo(AssetFilterApiController.class).slash(assetFilter.getId()).withSelfRel();
        hateoasResource.add(link);
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new asset filter.",
            notes = "Returns the created asset filter.",
            response = AssetFilter.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam("Asset Filter json properties") @RequestBody AssetFilter assetFilter, Errors errors) {
        // Errors must directly follow the @RequestBody parameter for Spring to bind it to that
        // body; the validator adds field errors to it.
        assetFilterValidator.validate(assetFilter, errors);

        if (errors.hasErrors()) {
            // On any error nothing is saved, and the body is the DTO built from the field errors
            // with status 400.
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        assetFilterService.save(assetFilter);

        HttpHeaders headers = new HttpHeaders();
        // The id is read only after save, so the Location URI uses whatever id the save left on
        // the object; the body is that same object with status 201.
        headers.setLocation(linkTo(AssetFilterApiController.class).slash(assetFilter.getId()).toUri());
        return new ResponseEntity(assetFilter, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a asset filter.",
            notes = "Returns the updated asset filter.",
            response = AssetFilter.class)
    @RequestMapping(value = "/{assetFilterId}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(
            @ApiParam("Asset Filter id") @PathVariable("assetFilterId") Integer savedAssetFilterId,
            @ApiParam("Asset Filter json properties") @RequestBody AssetFilter jsonAssetFilter,
            Errors errors) {

        // The stored filter is loaded first, so an unknown id yields 404 before the body is used.
        AssetFilter savedAssetFilter = assetFilterService.getById(savedAssetFilterId);

        if (savedAssetFilter == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // Every matching property is copied from the JSON-bound object onto the stored one except
        // id, so the path id always wins over any id in the body; properties absent from the JSON
        // are copied as the bound object holds them, so PUT replaces rather than merges.
        BeanUtils.copyProperties(jsonAssetFilter, savedAssetFilter, "id");

        // Validation runs after the copy, so the rules check the merged object that would be
        // saved.
        assetFilterValidator.validate(savedAssetFilter, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        assetFilterService.save(savedAssetFilter);
        // The updated entity is returned bare, without a HATEOAS wrapper.
        return new ResponseEntity(savedAssetFilter, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a asset filter.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{assetFilterId}", method = RequestMethod.DELETE)
    @ResponseBody
    public ResponseEntity delete(@ApiParam("Asset Filter id") @PathVariable("assetFilterId") Integer assetFilterId) {
        AssetFilter assetFilter = assetFilterService.getById(assetFilterId);
        if (assetFilter == null) return new ResponseEntity(HttpStatus.NOT_FOUND);
        assetFilterService.delete(assetFilter);
        return new ResponseEntity(HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a given number of sorted assets starting with a specific index from an asset filter.",
            notes = "Returns a list of assets from an asset filter.",
            response = Asset.class)
    @RequestMapping(value = "/{id}/assets", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<Asset>>> getAssets(@ApiParam("Asset Filter id") @PathVariable("id") Integer id,
                                                                  @ApiParam("Start index")
                                                                  @RequestParam(value = "start", required = false) Integer start,
                                                                  @ApiParam("Number of assets")
                                                                  @RequestParam(value = "count", required = false) Integer count,
                                                                  @ApiParam("Sort type")
                                                                  @RequestParam(value = "sort", required = false) String sort) {

        AssetFilter assetFilter = assetFilterService.getById(id);
        if (assetFilter == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // Absent query parameters get defaults: start 0 and count -1; the -1 is passed through
        // unchanged for the service to interpret.
        if (start == null) start = 0;
        if (count == null) count = -1;
        if (sort == null) {
            // isNotEmpty is false for both a null and an empty array, so either falls back to
            // "asset.assetId"; with no sort parameter and a column order of {"a","b"}, sort
            // becomes "a".
            if (ArrayUtils.isNotEmpty(assetFilter.getColumnOrder())) {
                sort = assetFilter.getColumnOrder()[0];
            } else {
                sort = "asset.assetId";
            }
        }

        List<Asset> assets = assetFilterService.getAssets(assetFilter, userService.getLoggedInUser(), start,
                count, sort);
        HateoasResource<List<Asset>> resource = new HateoasResource<>(assets);
        // The self link carries no query parameters, so it does not repeat the start, count or
        // sort used.
        resource.add(linkTo(AssetFilterApiController.class).slash(id).slash("assets").withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }
}

/*
 * Serves zen assets as JSON under /api/zen-assets, with list, fetch, create, update and delete
 * handlers backed by ZenAssetService. Each handler that takes an id loads the asset with getById
 * and returns an empty 404 when that gives null. Unlike the vendor and user role group handlers,
 * create and update here take no Errors parameter and call no validator, so the bound body goes
 * straight to save.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.service.asset.ZenAssetService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

@Controller
@RequestMapping("/api/zen-assets")
@Api(value = "zen assets")
public class ZenAssetApiController extends AbstractApiController {

    /**
     * The only collaborator; every read, save and delete in this controller goes through it.
     */
    @Autowired
    private ZenAssetService zenAssetService;

    /**
     * Returns all zen assets in one HateoasResource with a self link to /api/zen-assets; an empty
     * list still gets 200.
     */
    @ApiOperation(value = "Retrieves all zen asset entities.",
            notes = "Returns all zen asset entities.",
            response = ZenAsset.class)
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> index() {
        List<ZenAsset> zenAssets = zenAssetService.getAll();

        HateoasResource<List<ZenAsset>> hateoasResource = new HateoasResource<>(zenAssets);
        hateoasResource.add(linkTo(ZenAssetApiController.class).withSelfRel());
        return new ResponseEntity<HateoasResource>(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a zen asset entity.",
            notes = "Returns a zen asset entity.",
            response = ZenAsset.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Zen Asset Id") @PathVariable("id") Integer zenAssetId) {
        ZenAsset zenAsset = zenAssetService.getById(zenAssetId);

        if (zenAsset == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<ZenAsset> resource = new HateoasResource<>(zenAsset);
        // The self link is built from the loaded asset's own id, for example .../api/zen-assets/5.
        resource.add(linkTo(ZenAssetApiController.class).slash(zenAsset.getId()).withSelfRel());
        return new ResponseEntity<HateoasResource>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new zen asset entity.",
            notes = "Returns the created zen asset entity.",
            response = ZenAsset.class)
    @RequestMapping(method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam(value = "Zen Asset json properties") @RequestBody ZenAsset zenAsset) {

        // The asset is saved as bound from the JSON body, then the Location header is built from
        // the id it carries once saved.
        zenAssetService.save(zenAsset);

        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(linkTo(ZenAssetApiController.class).slash(zenAsset.getId()).toUri());

        // Responds 201 with the saved asset as the body and the new resource URI in the Location
        // header.
        return new ResponseEntity<>(zenAsset, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a zen asset entity.",
            notes = "Returns the updated zen asset entity.",
            response = ZenAsset.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Zen Asset Id") @PathVariable("id") Integer zenAssetId,
                                 @ApiParam(value = "Zen Asset json properties") @RequestBody ZenAsset jsonZenAsset) {

        // The stored asset is loaded first so that an unknown id gets 404 before anything is
        // copied or saved.
        ZenAsset zenAsset = zenAssetService.getById(zenAssetId);
        if (zenAsset == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }


        // Every property except id is copied from the body, nulls included, so a field left out of
        // the JSON clears the stored value.
        BeanUtils.copyProperties(jsonZenAsset, zenAsset, "id");

        // The merged asset is saved without a validation step, then returned with 200 and no
        // links.
        zenAssetService.save(zenAsset);

        return new ResponseEntity<>(zenAsset, HttpStatus.OK);
    }

    @ApiOperation(value = "Delete a zen asset entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Zen Asset Id") @PathVariable("id") Integer zenAssetId) {
        // The 404 check comes before zenAssetService.delete, so only an asset that was found is
        // passed on for removal.
        ZenAsset zenAsset = zenAssetService.getById(zenAssetId);

        if (zenAsset == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        zenAssetService.delete(zenAsset);
        return new ResponseEntity<>(HttpStatus.OK);
    }

}

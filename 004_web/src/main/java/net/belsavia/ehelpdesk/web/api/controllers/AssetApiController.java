/*
 * Serves assets and their custom field values as a JSON REST resource under /api/assets, backed by
 * AssetService. Asset endpoints cover paged and full listing, a total count, and single-asset
 * create, read, update and delete; the nested /{id}/custom-field-values endpoints reach values
 * only through their owning asset. Each handler that names an asset loads it first and answers 404
 * when it is absent. Nested handlers find a value by scanning that asset's collection for a
 * matching id. Writes are checked by the matching validator before saving, and nested changes are
 * always persisted by saving the whole asset.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.asset.Asset;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldValue;
import net.belsavia.ehelpdesk.domain.asset.ImprovedAccountingInfo;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.AssetApiValidator;
import net.belsavia.ehelpdesk.web.api.validators.AssetCustomFieldValueApiValidator;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Errors;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@SuppressWarnings("unchecked")
@Controller
@RequestMapping("/api/assets")
@Api( value = "assets")
public class AssetApiController extends AbstractApiController {

    /**
     * Every read and write, including changes to custom field values, goes through this service.
     */
    @Autowired
    private AssetService assetService;
    /**
     * Checks whole assets on create and update.
     */
    @Autowired
    private AssetApiValidator assetValidator;
    /**
     * Checks a single custom field value on the nested create and update.
     */
    @Autowired
    private AssetCustomFieldValueApiValidator assetCustomFieldValueApiValidator;

    /**
     * Returns one slice of assets ordered by the sort key, beginning at index start. Missing
     * parameters fall back to start 0, count -1 and sort "name", which are passed to the service
     * unchanged; for example GET /api/assets/passets?start=20 calls getAllAssetsWithLimit(20, -1,
     * "name").
     */
    @ApiOperation(value = "Retrieves a given number of sorted assets.", notes = "Returns a list of assets.", response = Asset.class)
    @RequestMapping(value = "/passets", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<Asset>>> pAssets(@ApiParam("Start index") @RequestParam(value = "start", required = false) Integer start,
                                                                @ApiParam("Number of assets") @RequestParam(value = "count", required = false) Integer count,
                                                                @ApiParam("Sort type") @RequestParam(value = "sort", required = false) String sort){

        if(start == null){
            start = 0;
        }
        if(count == null){
            count = -1;
        }
        if(sort == null){
            sort = "name";
        }
        List<Asset> assets = assetService.getAllAssetsWithLimit(start, count, sort);
        HateoasResource<List<Asset>> hateoasResource = new HateoasResource<List<Asset>>(assets);
        // The self link names only /passets and carries none of the query parameters used.
        hateoasResource.add(ControllerLinkBuilder.linkTo(AssetApiController.class).slash("passets").withSelfRel());
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    /**
     * Returns the service's asset total as the resource content, which a client can pair with
     * pAssets to work out pages.
     */
    @ApiOperation(value = "Retrieves a total number of assets.", notes = "Returns a total number of assets.", response = Integer.class)
    @RequestMapping(value = "/totalassets", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Integer>> totalassets(){
        Integer totalAssets = assetService.getTotalAssets();
        HateoasResource<Integer> hateoasResource = new HateoasResource<Integer>(totalAssets);
        hateoasResource.add(ControllerLinkBuilder.linkTo(AssetApiController.class).slash("totalassets").withSelfRel());
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    /**
     * Returns every asset in one list, with no paging, under a self link to /api/assets itself.
     */
    @ApiOperation(value = "Retrieves all asset entities.", notes = "Returns all asset entities.", response = Asset.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource> index() {

        List<Asset> allAssets = assetService.getAllAssets();
        HateoasResource<List<Asset>> hateoasResource = new HateoasResource<List<Asset>>();
        hateoasResource.setContent(allAssets);
        hateoasResource.add(ControllerLinkBuilder.linkTo(AssetApiController.class).withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);

    }

    /**
     * Looks up one asset by path id and returns it with a self link such as /api/assets/5, or 404
     * if there is none.
     */
    @ApiOperation(value = "Retrieves an asset entity.", notes = "Returns a single asset entity by id.", response = Asset.class)
    @RequestMapping(value = "/{asset}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource> getItem(@ApiParam("Asset id") @PathVariable("asset") Integer assetId) {

        Asset asset = assetService.getAssetById(assetId);
        if (asset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Asset> hateoasResource = new HateoasResource<Asset>();
        hateoasResource.setContent(asset);
        Link link = ControllerLinkBuilder.linkTo(AssetApiController.class).slash(asset.getId()).withSelfRel();
        hateoasResource.add(link);
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    /**
     * Creates an asset from the JSON body. Any id sent for the asset or its accounting info is
     * cleared first, so ids in the body never reach the save.
     */
    @ApiOperation(value = "Creates a new asset entity.", notes = "Returns the created asset entity.", response = Asset.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam("Asset json properties") @RequestBody Asset asset,
                                    Errors errors) throws MethodArgumentNotValidException {
        asset.setId(null);
        // An accounting info object is created when the body has none, so the setId call below
        // cannot hit null and every saved asset carries one.
        if(asset.getAccountingInfo() == null){
            asset.setAccountingInfo(new ImprovedAccountingInfo());
        }
        asset.getAccountingInfo().setId(null);
        // Validation runs after the ids are cleared, so it checks the asset as it will be saved;
        // on errors nothing is stored and 400 is returned.
        assetValidator.validate(asset, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }
        assetService.saveAsset(asset);

        HttpHeaders headers = new HttpHeaders();
        // Built after saveAsset, reading the id the asset holds once saved, e.g. /api/assets/42.
        headers.setLocation(ControllerLinkBuilder.linkTo(AssetApiController.class).slash(asset.getId()).toUri());

        return new ResponseEntity(asset, headers, HttpStatus.CREATED);
    }

    /**
     * Overlays the JSON onto the stored asset and saves it, returning 404 for an unknown id and
     * 400 if the merged asset fails validation.
     */
    @ApiOperation(value = "Updates an asset entity.", notes = "Returns the updated asset entity.", response = Asset.class)
    @RequestMapping(value = "/{asset}", method = RequestMethod.PUT, consumes =
            "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam("Asset id") @PathVariable("asset") Integer savedAssetId,
                                 @ApiParam("Asset json properties") @RequestBody Asset jsonAsset, Errors errors) {

        Asset savedAsset = assetService.getAssetById(savedAssetId);
        if (savedAsset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // Top-level properties are copied with nulls included, so a property omitted in the JSON
        // is cleared. The id is kept from storage, and accountingInfo is skipped so the stored
        // accounting object itself stays and only its fields change.
        BeanUtils.copyProperties(jsonAsset, savedAsset, new String[]{"id", "accountingInfo"});
        // When the body has accounting info, its fields other than id overwrite the stored one's;
        // when it has none, the stored accounting info is left as it was.
        if(jsonAsset.getAccountingInfo() != null){
            BeanUtils.copyProperties(jsonAsset.getAccountingInfo(), savedAsset.getAccountingInfo(), new String[]{"id"});
        }

        // Validation sees the merged asset; on failure saveAsset is not called.
        assetValidator.validate(savedAsset, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        assetService.saveAsset(savedAsset);

        return new ResponseEntity(savedAsset, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes an asset entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{asset}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam("Asset id") @PathVariable("asset") Integer assetId) {
        // Loading first means an unknown id ends in 404 and deleteAsset only receives a stored
        // asset.
        Asset asset = assetService.getAssetById(assetId);

        if (asset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        assetService.deleteAsset(asset);

        return new ResponseEntity(HttpStatus.OK);
    }

    /**
     * Returns the asset's whole custom field value set under a self link like
     * /api/assets/5/custom-field-values; 404 if the asset is missing.
     */
    @ApiOperation(value = "Retrieves all custom field values from an asset.", notes = "Returns all custom field values from an asset.", response = AssetCustomField.class)
    @RequestMapping(value = "/{id}/custom-field-values", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Set<AssetCustomFieldValue>>> getCustomFieldValues(@ApiParam("Asset id") @PathVariable("id") Integer id) {

        Asset asset = assetService.getAssetById(id);
        if (asset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Set<AssetCustomFieldValue>> hateoasResource = new HateoasResource<Set<AssetCustomFieldValue>>(asset.getCustomFieldValues());
        hateoasResource.add(ControllerLinkBuilder.linkTo(AssetApiController.class)
                .slash(id)
                .slash("custom-field-values")
                .withSelfRel());

        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    /**
     * Searches only the values of the given asset, so a value id that belongs to another asset is
     * treated as not found.
     */
    @ApiOperation(value = "Retrieves a custom field value from an asset.", notes = "Returns a custom field value from an asset.", response = AssetCustomField.class)
    @RequestMapping(value = "/{id}/custom-field-values/{cfValId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<AssetCustomFieldValue>> getCustomFieldValue(
            @ApiParam("Asset id") @PathVariable("id") Integer id,
            @ApiParam("Custom Field id") @PathVariable("cfValId") Integer cfValId) {

        Asset asset = assetService.getAssetById(id);
        if (asset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        //get custom field value
        AssetCustomFieldValue fieldValue = null;
        // Linear scan over the asset's values; the first one whose id equals cfValId is taken.
        for (AssetCustomFieldValue v : asset.getCustomFieldValues()) {
            if (v.getId().equals(cfValId)) {
                fieldValue = v;
                break;
            }
        }

        // Reached both when the asset has no values and when none matches, giving the same 404 as
        // a missing asset.
        if (fieldValue == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<AssetCustomFieldValue> hateoasResource = new HateoasResource<AssetCustomFieldValue>(fieldValue);
        hateoasResource.add(ControllerLinkBuilder.linkTo(AssetApiController.class)
                .slash(id)
                .slash("custom-field-values")
                .slash(cfValId)
                .withSelfRel());
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    /**
     * Attaches a new custom field value to an existing asset. The value is validated on its own
     * before being added, so an invalid value never enters the asset's collection.
     */
    @ApiOperation(value = "Creates a new custom field value for a specific asset.", notes = "Returns the created custom filed value.", response = AssetCustomField.class)
    @RequestMapping(value = "/{id}/custom-field-values", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createCustomFieldValue(
            @ApiParam("Asset id") @PathVariable("id") Integer id,
            @ApiParam("Custom Field json properties") @RequestBody AssetCustomFieldValue fieldValue,
            Errors errors) {

        Asset asset = assetService.getAssetById(id);
        if (asset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        assetCustomFieldValueApiValidator.validate(fieldValue, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        // The value is saved by saving its owning asset; its id is read afterwards for the
        // Location header, e.g. /api/assets/5/custom-field-values/12.
        asset.addCustomFieldValue(fieldValue);
        assetService.saveAsset(asset);

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setLocation(ControllerLinkBuilder.linkTo(AssetApiController.class)
                .slash(id)
                .slash("custom-field-values")
                .slash(fieldValue.getId())
                .toUri());
        return new ResponseEntity(fieldValue, httpHeaders, HttpStatus.CREATED);
    }

    /**
     * Updates one custom field value of an asset in place, after locating it with the same scan
     * that getCustomFieldValue uses.
     */
    @ApiOperation(value = "Updates a custom field value for a specific asset.", notes = "Returns the updated custom filed value.", response = AssetCustomField.class)
    @RequestMapping(value = "/{id}/custom-field-values/{cfValId}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity updateCustomFieldValue(
            @ApiParam("Asset id") @PathVariable("id") Integer id,
            @ApiParam("Custom Field id") @PathVariable("cfValId") Integer cfValId,
            @ApiParam("Custom Field json properties") @RequestBody AssetCustomFieldValue jsonFieldValue,
            Errors errors) {


        Asset asset = assetService.getAssetById(id);
        if (asset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        //get the saved field value
        AssetCustomFieldValue fieldValue = null;
        for (AssetCustomFieldValue v : asset.getCustomFieldValues()) {
            if (v.getId().equals(cfValId)) {
                fieldValue = v;
                break;
            }
        }

        if (fieldValue == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Id, customField and asset are kept from the stored value, so an update cannot move it to
        // another field or asset; every other property is overwritten, nulls included.
        BeanUtils.copyProperties(jsonFieldValue, fieldValue, new String[]{"id", "customField", "asset"});

        // The merged value is validated, and on errors the asset is not saved.
        assetCustomFieldValueApiValidator.validate(fieldValue, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        // Saving the owning asset is how the changed value is persisted, as in
        // createCustomFieldValue.
        assetService.saveAsset(asset);
        return new ResponseEntity(fieldValue, HttpStatus.OK);
    }

    /**
     * Removes one custom field value from an asset, answering 404 if either the asset or the value
     * is missing.
     */
    @ApiOperation(value = "Deletes a custom field value from a specific asset.", notes = "Returns operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{id}/custom-field-values/{cfValId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity deleteCustomFieldValue(
            @ApiParam("Asset id") @PathVariable("id") Integer id,
            @ApiParam("Custom Field id") @PathVariable("cfValId") Integer cfValId) {


        Asset asset = assetService.getAssetById(id);
        if (asset == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        //get the saved field value
        AssetCustomFieldValue fieldValue = null;
        for (AssetCustomFieldValue v : asset.getCustomFieldValues()) {
            if (v.getId().equals(cfValId)) {
                fieldValue = v;
                break;
            }
        }

        if (fieldValue == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Removes the same instance the scan found, then saves the asset so the shortened
        // collection is persisted.
        asset.getCustomFieldValues().remove(fieldValue);
        assetService.saveAsset(asset);
        return new ResponseEntity(HttpStatus.OK);
    }

}

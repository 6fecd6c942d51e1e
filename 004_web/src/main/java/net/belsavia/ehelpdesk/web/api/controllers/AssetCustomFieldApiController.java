/*
 * Exposes asset custom fields and their options as a JSON REST resource under
 * /api/asset-custom-fields, with options nested as a sub-collection of each field. Every handler
 * that takes an id first loads the field through AssetCustomFieldService.getById and answers 404
 * when it is null, so an unknown field and an unknown option look the same to a client. Writes
 * follow one order: build or merge the entity, run the matching validator into the request's
 * Errors, return 400 with the DTO from processFieldErrors if anything was recorded, and otherwise
 * save. Options are never saved or deleted on their own; every option change is made on the
 * parent's collection and persisted by saving the parent.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.asset.AssetCustomField;
import net.belsavia.ehelpdesk.domain.asset.AssetCustomFieldOption;
import net.belsavia.ehelpdesk.service.asset.AssetCustomFieldService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.AssetCustomFieldOptionApiValidator;
import net.belsavia.ehelpdesk.web.validators.asset.AssetCustomFieldValidator;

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
@RequestMapping(value = "/api/asset-custom-fields")
@Api(value = "asset custom fields")
public class AssetCustomFieldApiController extends AbstractApiController {

    /**
     * Single place that loads, saves and deletes fields; the option endpoints also persist their
     * changes through its saveAssetCustomField.
     */
    @Autowired
    private AssetCustomFieldService assetCustomFieldService;

    /**
     * Checks a whole AssetCustomField; used by create on the JSON as received and by update on the
     * merged entity.
     */
    @Autowired
    private AssetCustomFieldValidator assetCustomFieldValidator;

    /**
     * Checks one AssetCustomFieldOption; used by the option create and update endpoints.
     */
    @Autowired
    private AssetCustomFieldOptionApiValidator assetCustomFieldOptionValidator;

    @ApiOperation(value = "Retrieves all the asset custom field entities.",
            notes = "Returns all the asset custom field entities.",
            response = AssetCustomField.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource<List<AssetCustomField>>> index() {
        // Wraps the full list from getAll with no paging; an empty list still gives 200 with only
        // the self link.
        HateoasResource<List<AssetCustomField>> resource = new HateoasResource<>(assetCustomFieldService.getAll());
        resource.add(linkTo(AssetCustomFieldApiController.class).withSelfRel());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves an asset custom field.",
            notes = "Returns an asset custom field by id.",
            response = AssetCustomField.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource<AssetCustomField>> getItem(@ApiParam(value = "Asset Custom Field id")
                                                         @PathVariable(value = "id") Integer id) {
        // A null result is the only not-found signal; the id gets no other check before the
        // lookup.
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            HateoasResource<AssetCustomField> resource = new HateoasResource<>(customField);
            // The self link uses the loaded entity's id, e.g. GET /api/asset-custom-fields/7 links
            // to /api/asset-custom-fields/7.
            resource.add(linkTo(AssetCustomFieldApiController.class).slash(customField.getId()).withSelfRel());
            return new ResponseEntity<>(resource, HttpStatus.OK);
        }
    }

    @ApiOperation(value = "Creates an asset custom field.",
            notes = "Returns the created asset custom field.",
            response = AssetCustomField.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity create(@ApiParam(value = "Asset Custom Field json properties")
                                                 @RequestBody AssetCustomField customField, Errors errors) {
        // Validation runs on the entity exactly as bound from the JSON, and hasErrors below
        // reflects what this validator records.
        assetCustomFieldValidator.validate(customField, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        } else {
            assetCustomFieldService.saveAssetCustomField(customField);
            HttpHeaders headers = new HttpHeaders();
            // getId is read after the save, so the Location URI carries whatever id the entity
            // holds once saveAssetCustomField has run.
            headers.setLocation(linkTo(AssetCustomFieldApiController.class).slash(customField.getId()).toUri());

            // The body is the saved entity itself, not a HateoasResource, so it carries no self
            // link.
            return new ResponseEntity(customField, headers, HttpStatus.CREATED);
        }
    }


    @ApiOperation(value = "Updates an asset custom field.",
            notes = "Returns the updated asset custom field.",
            response = AssetCustomField.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Asset Custom Field id")
                                                 @PathVariable(value = "id") Integer id,
                                                 @ApiParam(value = "Asset Custom Field json properties")
                                                 @RequestBody AssetCustomField jsonCustomField,
                                                 Errors errors) {
        // Loads the stored field; the JSON body serves only as a source of values and is never
        // saved itself.
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            // BeanUtils.copyProperties copies every matching readable property, nulls included, so
            // a PUT replaces rather than patches: a property left out of the body becomes null on
            // the loaded field. id is excluded so the path id always wins, and customFieldOptions
            // is excluded so options change only through the nested endpoints.
            BeanUtils.copyProperties(jsonCustomField, customField, "id", "customFieldOptions");
            // Validates the merged entity, so the rules see the stored id and options together
            // with the new values.
            assetCustomFieldValidator.validate(customField, errors);

            if (errors.hasErrors()) {
                ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
                return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
            } else {
                // Reached only when validation passed; the response is the saved field with 200.
                assetCustomFieldService.saveAssetCustomField(customField);
                return new ResponseEntity<>(customField, HttpStatus.OK);
            }
        }
    }

    @ApiOperation(value = "Deletes an asset custom field.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Asset Custom Field id")
                                                 @PathVariable(value = "id") Integer id) {
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            // Deletion is left to the service; success is 200 with an empty body.
            assetCustomFieldService.deleteAssetCustomField(customField);
            return new ResponseEntity<>(HttpStatus.OK);
        }
    }

    @ApiOperation(value = "Retrieves all custom field options for a specific asset custom field.",
        notes = "Returns all custom field options for a specific asset custom field.",
        response = AssetCustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<AssetCustomFieldOption>>> getCustomFieldOptions(@ApiParam(value = "Asset Custom Field id")
                                                              @PathVariable(value = "id") Integer id) {
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        } else {
            // Returns the field's option collection as it is, with no filtering or ordering
            // applied here.
            HateoasResource<List<AssetCustomFieldOption>> resource = new HateoasResource<>(customField.getCustomFieldOptions());
            // The self link is built from the path id, e.g.
            // /api/asset-custom-fields/7/custom-field-options.
            resource.add(linkTo(AssetCustomFieldApiController.class).slash(id).slash("custom-field-options").withSelfRel());
            return new ResponseEntity<>(resource, HttpStatus.OK);
        }
    }

    @ApiOperation(value = "Retrieves a custom field option for a specific asset custom field.",
            notes = "Returns a custom field option for a specific asset custom field.",
            response = AssetCustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options/{customFieldOptionId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<AssetCustomFieldOption>> getCustomFieldOption(
            @ApiParam(value = "Asset Custom Field id")
            @PathVariable(value = "id") Integer id,
            @ApiParam(value = "Custom Field Option id")
            @PathVariable(value = "customFieldOptionId") Integer customFieldOptionId) {
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            AssetCustomFieldOption customFieldOption = null;
            // Linear scan of this field's options for the first whose id equals
            // customFieldOptionId by Integer.equals; an option that belongs to another field is
            // never found, so it cannot be read through the wrong parent.
            for (AssetCustomFieldOption o : customField.getCustomFieldOptions()) {
                if (o.getId().equals(customFieldOptionId)) {
                    customFieldOption = o;
                    break;
                }
            }

            // Null here means the field exists but holds no option with that id; it gets the same
            // 404 as an unknown field.
            if (customFieldOption == null) {
                return new ResponseEntity<>(HttpStatus.NOT_FOUND);
            } else {
                HateoasResource<AssetCustomFieldOption> resource = new HateoasResource<>(customFieldOption);
                // Self link mirrors the request path, e.g.
                // /api/asset-custom-fields/7/custom-field-options/12.
                resource.add(linkTo(AssetCustomFieldApiController.class).slash(id)
                        .slash("custom-field-options")
                        .slash(customFieldOptionId)
                        .withSelfRel());
                return new ResponseEntity<>(resource, HttpStatus.OK);
            }
        }
    }

    @ApiOperation(value = "Creates a new custom field option on a specific asset custom field.",
            notes = "Returns the created custom field option.",
            response = AssetCustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createCustomFieldOption(@ApiParam(value = "Asset Custom Field id")
                                                  @PathVariable(value = "id") Integer id,
                                                  @ApiParam(value = "Custom Field Option json properties")
                                                  @RequestBody AssetCustomFieldOption customFieldOption,
                                                  Errors errors) {
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            // The parent is looked up before validation, so an unknown field gives 404 even when
            // the body is invalid.
            assetCustomFieldOptionValidator.validate(customFieldOption, errors);

            if (errors.hasErrors()) {
                ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
                return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
            } else {
                // Adds the option to the parent's collection and sets its back-reference before
                // the save, so both sides point at each other when saveAssetCustomField persists
                // the parent; no separate option save is made.
                customField.getCustomFieldOptions().add(customFieldOption);
                customFieldOption.setCustomField(customField);
                assetCustomFieldService.saveAssetCustomField(customField);
                HttpHeaders headers = new HttpHeaders();
                // getId is read after the parent save, so the Location holds the option id as it
                // stands then, e.g. /api/asset-custom-fields/7/custom-field-options/12.
                headers.setLocation(linkTo(AssetCustomFieldApiController.class)
                        .slash(id)
                        .slash("custom-field-options")
                        .slash(customFieldOption.getId()).toUri());

                return new ResponseEntity<>(customFieldOption, headers, HttpStatus.CREATED);
            }
        }
    }

    @ApiOperation(value = "Updates a custom field option on a specific asset custom field.",
            notes = "Returns the updated custom field option.",
            response = AssetCustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options/{customFieldOptionId}", method = RequestMethod.PUT, consumes = "application/json",
        produces = "application/json")
    @ResponseBody
    public ResponseEntity updateCustomFieldOption(@ApiParam(value = "Asset Custom Field id")
                                                  @PathVariable(value = "id") Integer id,
                                                  @ApiParam(value = "Custom Field Option id") 
                                                  @PathVariable(value = "customFieldOptionId") Integer customFieldOptionId,
                                                  @ApiParam(value = "Custom Field Option json properties")
                                                  @RequestBody AssetCustomFieldOption jsonCustomFieldOption,
                                                  Errors errors) {
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            AssetCustomFieldOption customFieldOption = null;
            // Same scan as getCustomFieldOption: only an option already on this field can be
            // updated through it.
            for (AssetCustomFieldOption o : customField.getCustomFieldOptions()) {
                if (o.getId().equals(customFieldOptionId)) {
                    customFieldOption = o;
                    break;
                }
            }

            if (customFieldOption == null) {
                return new ResponseEntity<>(HttpStatus.NOT_FOUND);
            } else {
                // Replaces the option's properties from the JSON, nulls included, but keeps its
                // own id and its customField, so a PUT can neither change the option's id nor move
                // it to another field.
                BeanUtils.copyProperties(jsonCustomFieldOption, customFieldOption, "id", "customField");
                assetCustomFieldOptionValidator.validate(customFieldOption, errors);

                if (errors.hasErrors()) {
                    ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
                    return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
                } else {
                    // The option is persisted by saving its parent; the response body is the
                    // updated option with 200.
                    assetCustomFieldService.saveAssetCustomField(customField);
                    return new ResponseEntity<>(customFieldOption, HttpStatus.OK);
                }
            }
        }
    }

    @ApiOperation(value = "Deletes a custom field option from a specific asset custom field.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}/custom-field-options/{customFieldOptionId}",
            method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity deleteCustomFieldOption(@ApiParam(value = "Asset Custom Field id")
                                                  @PathVariable(value = "id") Integer id,
                                                  @ApiParam(value = "Custom Field Option id")
                                                   @PathVariable(value = "customFieldOptionId") Integer customFieldOptionId) {
        // Both the field and the option must exist; either one missing gives 404 and nothing is
        // saved.
        AssetCustomField customField = assetCustomFieldService.getById(id);

        if (customField == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        } else {
            AssetCustomFieldOption customFieldOption = null;
            for (AssetCustomFieldOption o : customField.getCustomFieldOptions()) {
                if (o.getId().equals(customFieldOptionId)) {
                    customFieldOption = o;
                    break;
                }
            }

            if (customFieldOption == null) {
                return new ResponseEntity<>(HttpStatus.NOT_FOUND);
            } else {
                // Removal is expressed only as a change to the parent's collection, persisted by
                // saving the parent; no delete call is made for the option itself.
                customField.getCustomFieldOptions().remove(customFieldOption);
                assetCustomFieldService.saveAssetCustomField(customField);
                return new ResponseEntity<>(HttpStatus.OK);
            }
        }
    }

}

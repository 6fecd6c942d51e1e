/*
 * Serves CustomField entities and their nested CustomFieldOption children as a JSON REST resource
 * under /api/custom-fields. The field handlers follow a CRUD flow through CustomFieldsService:
 * look up by id, answer 404 on null, validate into the request's Errors and answer 400 with a
 * ValidationErrorDto, then save. The option handlers never call an option service. They load the
 * parent field, find the option by a linear scan of getOptions, change that list or the option in
 * place, and persist everything by saving the parent. Field updates exclude the option list, so
 * the option endpoints are the only path here that adds, edits or removes options.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.CustomFieldOption;
import net.belsavia.ehelpdesk.service.CustomFieldsService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.CustomFieldApiValidator;
import net.belsavia.ehelpdesk.web.api.validators.CustomFieldOptionApiValidator;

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
@RequestMapping(value = "/api/custom-fields")
@Api(value = "custom fields")
public class CustomFieldApiController extends AbstractApiController {

    /**
     * The single source of lookups and saves for both fields and options, since options are
     * persisted only through their parent field.
     */
    @Autowired
    private CustomFieldsService customFieldService;

    /**
     * Checks CustomField bodies on create and update.
     */
    @Autowired
    private CustomFieldApiValidator customFieldApiValidator;

    /**
     * Checks CustomFieldOption bodies on option create and update; on create it runs before the
     * option is attached to its field.
     */
    @Autowired
    private CustomFieldOptionApiValidator customFieldOptionApiValidator;

    @ApiOperation(value = "Retrieves all custom field entities.",
            notes = "Returns all custom field entities.",
            response = CustomField.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<CustomField>>> index() {
        // Whatever getAll returns is sent as is inside the resource, with one self link to the
        // collection.
        List<CustomField> customFields = customFieldService.getAll();
        HateoasResource<List<CustomField>> resource = new HateoasResource<>(customFields);
        resource.add(ControllerLinkBuilder.linkTo(CustomFieldApiController.class).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a custom field entity.",
            notes = "Returns a custom field entity by id.",
            response = CustomField.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<CustomField>> getItem(@ApiParam(value = "Custom Field Id") @PathVariable
                                                                        ("id") Integer id) {
        // A null from the service maps to 404.
        CustomField customField = customFieldService.getCustomFieldById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Unlike the other read handlers, this one adds no self link to the resource.
        HateoasResource<CustomField> resource = new HateoasResource<>(customField);
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new custom field entity.",
            notes = "Returns the created custom field.",
            response = CustomField.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public ResponseEntity create(@ApiParam(value = "Custom Field json properties") @RequestBody CustomField customField,
                                 Errors errors) {

        // Validation runs on the raw request body; on failure nothing reaches saveCustomField.
        customFieldApiValidator.validate(customField, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        // The id in the Location header is read after this save, so the save must have assigned
        // it.
        customFieldService.saveCustomField(customField);
        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ControllerLinkBuilder.linkTo(CustomFieldApiController.class).slash(customField.getId()).toUri());
        return new ResponseEntity(customField, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a custom field entity.",
            notes = "Returns the updated custom field.",
            response = CustomField.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT,
            consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Custom Field Id") @PathVariable("id") Integer id,
                                 @ApiParam(value = "Custom Field json properties")
                                 @RequestBody CustomField jsonCustomField,
                                 Errors errors) {
        // The stored field is fetched so that the JSON can be merged onto the loaded instance.
        CustomField customField = customFieldService.getCustomFieldById(id);
        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // The stored field keeps its id, options, oldCustonFieldId and customFieldType, so a PUT
        // cannot change them. Every other property is copied, nulls included, so properties left
        // out of the JSON are cleared.
        BeanUtils.copyProperties(jsonCustomField, customField,
                "id", "options", "oldCustonFieldId", "customFieldType");

        // Validates the merged entity; a 400 here leaves the field changed in memory but not saved
        // by this method.
        customFieldApiValidator.validate(customField, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        // Responds 200 with the merged field and no Location header.
        customFieldService.saveCustomField(customField);
        return new ResponseEntity(customField, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a custom field entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Custom Field Id") @PathVariable("id") Integer id) {
        // The existence check gives 404 before deleteCustomField is reached.
        CustomField customField = customFieldService.getCustomFieldById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        customFieldService.deleteCustomField(customField);
        return new ResponseEntity(HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves all custom field options from a custom field entity.",
            notes = "Returns all custom field options from a custom field entity.",
            response = CustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options", method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<CustomFieldOption>>> getCustomFieldOptions(
            @ApiParam(value = "Custom Field Id") @PathVariable("id") Integer id) {
        // A missing parent field gives 404; otherwise the content is whatever getOptions holds,
        // even with no options.
        CustomField customField = customFieldService.getCustomFieldById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<List<CustomFieldOption>> resource = new HateoasResource<>(customField.getOptions());
        // The self link repeats the request path: the field id, then custom-field-options.
        resource.add(ControllerLinkBuilder.linkTo(CustomFieldApiController.class).slash(id).slash("custom-field-options").withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a custom field option from a custom field entity.",
            notes = "Returns a custom field option from a custom field entity.",
            response = CustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options/{optionId}",
            method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<CustomFieldOption>> getCustomFieldOption(
            @ApiParam(value = "Custom Field Id") @PathVariable("id") Integer id,
            @ApiParam(value = "Custom Field Option Id") @PathVariable("optionId") Integer optionId) {
        // Option reads need the parent first. A missing parent and a missing option both give 404,
        // so the status alone does not tell the client which one was missing.
        CustomField customField = customFieldService.getCustomFieldById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // The scan keeps the first option whose id equals optionId. For example, with options 4, 7
        // and 9 and optionId 7 it stops at the second entry; with optionId 8 it ends with option
        // still null.
        CustomFieldOption option = null;
        for (CustomFieldOption o : customField.getOptions()) {
            if (o.getId().equals(optionId)) {
                option = o;
                break;
            }
        }

        // Only this field's list is searched, so an option id that belongs to another field also
        // gives 404.
        if (option == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<CustomFieldOption> resource = new HateoasResource<CustomFieldOption>(option);
        // The link path is the field id, then custom-field-options, then the option id.
        resource.add(ControllerLinkBuilder.linkTo(CustomFieldApiController.class)
                .slash(id).slash("custom-field-options").slash(optionId).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new custom field option on a custom field entity.",
            notes = "Returns the created custom field option.",
            response = CustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options", method = RequestMethod.POST,
            consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createCustomFieldOption(
            @ApiParam(value = "Custom Field Id") @PathVariable("id") Integer id,
            @ApiParam(value = "Custom Field Option json properties") @RequestBody CustomFieldOption customFieldOption,
            Errors errors) {
        // The parent must exist before the body is validated, so an unknown field id gives 404
        // even when the body is invalid.
        CustomField customField = customFieldService.getCustomFieldById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Validation runs before the option is linked to the field, so the validator sees the
        // option without the parent that this method sets.
        customFieldOptionApiValidator.validate(customFieldOption, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        // Both sides of the relation are set, the option's back reference and the parent's list.
        // Only the parent is then saved, and the option is persisted through that save.
        customFieldOption.setCustomField(customField);
        customField.getOptions().add(customFieldOption);
        customFieldService.saveCustomField(customField);

        // The Location header reads the option id after the parent is saved, so it depends on that
        // save assigning the new option's id.
        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ControllerLinkBuilder.linkTo(CustomFieldApiController.class)
                .slash(id).slash("custom-field-options").slash(customFieldOption.getId()).toUri());
        return new ResponseEntity(customFieldOption, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a custom field option from a custom field entity.",
            notes = "Returns the updated custom field option.",
            response = CustomFieldOption.class)
    @RequestMapping(value = "/{id}/custom-field-options/{optionId}",
            method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity updateCustomFieldOption(
            @ApiParam(value = "Custom Field Id") @PathVariable("id") Integer id,
            @ApiParam(value = "Custom Field Option Id") @PathVariable("optionId") Integer optionId,
            @ApiParam(value = "Custom Field Option json properties")
            @RequestBody CustomFieldOption jsonCustomFieldOption,
            Errors errors) {
        // Uses the same parent-then-option lookup as getCustomFieldOption, with 404 when either
        // one is missing.
        CustomField customField = customFieldService.getCustomFieldById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        CustomFieldOption option = null;
        for (CustomFieldOption o : customField.getOptions()) {
            if (o.getId().equals(optionId)) {
                option = o;
                break;
            }
        }

        if (option == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // The option keeps its id, its parent link and its value; all other properties come from
        // the JSON, nulls included.
        BeanUtils.copyProperties(jsonCustomFieldOption, option, "id", "customField", "value");

        // The edited option is validated in place; on 400 it has been changed in memory, but the
        // parent is not saved here.
        customFieldOptionApiValidator.validate(option, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        // Saving the parent persists the edited option, which is still in the parent's list.
        customFieldService.saveCustomField(customField);
        return new ResponseEntity(option, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a custom field option from a custom field entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}/custom-field-options/{optionId}",
            method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity deleteCustomFieldOption(
            @ApiParam(value = "Custom Field Id") @PathVariable("id") Integer id,
            @ApiParam(value = "Custom Field Option Id") @PathVariable("optionId") Integer optionId) {
        // Uses the same lookup chain as the other option handlers; a miss on either gives 404.
        CustomField customField = customFieldService.getCustomFieldById(id);

        if (customField == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        CustomFieldOption option = null;
        for (CustomFieldOption o : customField.getOptions()) {
            if (o.getId().equals(optionId)) {
                option = o;
                break;
            }
        }

        if (option == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // The found instance is removed from the parent's list, and saving the parent is what
        // persists the removal; no separate delete call is made for the option.
        customField.getOptions().remove(option);
        customFieldService.saveCustomField(customField);
        // Success is a 200 with no body.
        return new ResponseEntity(HttpStatus.OK);
    }
}

/*
 * Exposes CategoryOption entities as a JSON REST resource under /api/category-options, with list,
 * fetch, create, update and delete handlers that all go through CategoryOptionService. Reads wrap
 * entities in a HateoasResource that carries a self link built from this controller's mapping.
 * Writes run CategoryOptionValidator against the Errors object Spring passes in, and on failure
 * answer 400 with a ValidationErrorDto from processFieldErrors before anything is saved. Handlers
 * that take an id look the entity up first and answer 404 when the service returns null.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.service.CategoryOptionService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.CategoryOptionValidator;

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
@RequestMapping("/api/category-options")
@Api(value = "category options")
public class CategoryOptionApiController extends AbstractApiController {

    /**
     * Supplies lookup, save and delete to every handler; the controller keeps no request state of
     * its own.
     */
    @Autowired
    private CategoryOptionService categoryOptionService;

    /**
     * The validator is called by hand in create and update, so its rules apply only where those
     * calls are made.
     */
    @Autowired
    private CategoryOptionValidator categoryOptionValidator;

    @ApiOperation(value = "Retrieves all category option entities.",
            notes = "Returns all category option entities.",
            response = CategoryOption.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> index() {
        // An empty list still gives 200, with an empty content list and the self link.
        List<CategoryOption> categoryOptions = categoryOptionService.getCategoryOptions();
        HateoasResource<List<CategoryOption>> hateoasResource = new HateoasResource<List<CategoryOption>>(categoryOptions);
        hateoasResource.add(ControllerLinkBuilder.linkTo(CategoryOptionApiController.class).withSelfRel());
        return new ResponseEntity(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a category option entity.",
            notes = "Returns a category option entity by id.",
            response = CategoryOption.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Category Option Id")
                                                       @PathVariable("id") Integer categoryOptionId) {
        CategoryOption categoryOption = categoryOptionService.getCategoryOptionById(categoryOptionId);

        if (categoryOption == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<CategoryOption> resource = new HateoasResource<>(categoryOption);
        // The self link is the collection path with the entity id appended, which is the same path
        // getItem answers.
        resource.add(ControllerLinkBuilder.linkTo(CategoryOptionApiController.class).slash(categoryOption.getId()).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new category option entity.",
            notes = "Returns the created category option entity.",
            response = CategoryOption.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public ResponseEntity<?> create(@ApiParam(value = "Category json properties") @RequestBody CategoryOption categoryOption,
                                 Errors errors) {
        // validate category
        categoryOptionValidator.validate(categoryOption, errors);
        // Returning here skips the save, so this method never persists input that failed
        // validation.
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        // The save comes before the Location header is built because the header reads getId from
        // the saved entity.
        categoryOptionService.saveCategoryOption(categoryOption);
        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(ControllerLinkBuilder.linkTo(CategoryOptionApiController.class).slash(categoryOption.getId()).toUri());
        return new ResponseEntity(categoryOption, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a category option entity.",
            notes = "Returns the created category entity.",
            response = CategoryOption.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Category Option Id") @PathVariable("id") Integer categoryOptionId,
                                 @ApiParam(value = "Category json properties") @RequestBody CategoryOption jsonCategoryOption,
                                 Errors errors) {
        // The stored entity is loaded first and the JSON values are then copied onto it, with id
        // excluded so the path id always wins. Spring's copyProperties also copies nulls, so
        // properties missing from the JSON clear the stored values.
        CategoryOption categoryOption = categoryOptionService.getCategoryOptionById(categoryOptionId);

        if (categoryOption == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // copy json category to domain category
        BeanUtils.copyProperties(jsonCategoryOption, categoryOption, "id");

        // validate category
        categoryOptionValidator.validate(categoryOption, errors);
        // Validation runs on the merged entity, so the rules see the full result of the update. On
        // failure the loaded entity has already been changed in memory, but this method does not
        // pass it to saveCategoryOption.
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        // Responds 200 with the saved entity; unlike create, it sends no Location header.
        categoryOptionService.saveCategoryOption(categoryOption);
        return new ResponseEntity(categoryOption, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a category entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Category Option Id") @PathVariable("id") Integer categoryOptionId) {
        // The lookup comes first, so an unknown id gets 404 instead of reaching
        // deleteCategoryOption.
        CategoryOption categoryOption = categoryOptionService.getCategoryOptionById(categoryOptionId);

        if (categoryOption == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        categoryOptionService.deleteCategoryOption(categoryOption);
        // Success carries no body, only the 200 status.
        return new ResponseEntity(HttpStatus.OK);
    }
}

/*
 * Exposes categories as a JSON REST API under /api/categories: list (optionally limited to one
 * group), fetch by id, create, update and delete. Each handler delegates to CategoryService, and
 * successful reads are wrapped in HateoasResource with a self link built from the controller
 * mapping. Create and update validate with CategoryValidator first; field errors are turned into a
 * ValidationErrorDto through the inherited processFieldErrors and returned with 400, and only
 * error-free categories are saved. Update and delete fetch the stored category first, so an
 * unknown id ends in 404 before anything else happens.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.service.CategoryService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.validators.CategoryValidator;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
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
import static org.springframework.web.bind.annotation.RequestMethod.DELETE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

@Controller
@RequestMapping("/api/categories")
@Api(value = "categories")
public class CategoryApiController extends AbstractApiController{

    @Autowired
    private CategoryService categoryService;

    /**
     * Applied to both new and merged categories before saving; any field error it records stops
     * the save.
     */
    @Autowired
    private CategoryValidator categoryValidator;

    @ApiOperation(value = "Retrieves all category entities.",
            notes = "Returns all category entities.",
            response = Category.class)
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> index(
            @RequestParam(value = "groupId", required = false) Integer groupId
    ) {
        // With groupId the list comes from getCategoryByGroupId, without it from getCategories;
        // e.g. ?groupId=5 returns only group 5's categories, while the self link stays the bare
        // collection URI either way.
        List<Category> categories;
        if (null != groupId) {
            categories = categoryService.getCategoryByGroupId(groupId);
        } else {
            categories = categoryService.getCategories();
        }

        HateoasResource<List<Category>> hateoasResource = new HateoasResource<List<Category>>(categories);
        hateoasResource.add(linkTo(CategoryApiController.class).withSelfRel());

        return new ResponseEntity<>(hateoasResource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a category entity.",
            notes = "Returns a category entity by id.",
            response = Category.class)
    @RequestMapping(value = "/{id}", method = GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Category Id")
                                                           @PathVariable("id") Integer categoryId) {
        // An unknown id answers 404 with no body; a found category carries a self link of
        // /api/categories/{id}.
        Category category = categoryService.getCategoryById(categoryId);
        if (category == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        HateoasResource<Category> resource = new HateoasResource<Category>(category);
        resource.add(linkTo(CategoryApiController.class).slash(category.getId()).withSelfRel());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new category entity.",
            notes = "Returns the created category entity.",
            response = Category.class)
    @RequestMapping(
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody ResponseEntity<?> create(@ApiParam(value = "Category json properties")
                                                              @RequestBody Category category, Errors errors) {
        // Invalid input returns 400 with the field errors and is never passed to saveCategory.
        categoryValidator.validate(category, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }
        categoryService.saveCategory(category);
        HttpHeaders headers = new HttpHeaders();
        // The Location header uses the id read after saveCategory, so a category saved with id 12
        // is announced at /api/categories/12.
        headers.setLocation(linkTo(CategoryApiController.class).slash(category.getId()).toUri());
        return new ResponseEntity<>(category, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a category entity.",
            notes = "Returns the updated category entity.",
            response = Category.class)
    @RequestMapping(
            value = "/{id}", method = PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody ResponseEntity update(@ApiParam(value = "Category Id")
                                                      @PathVariable("id") Integer categoryId,
                                               @ApiParam(value = "Category json properties")
                                                      @RequestBody Category jsonCategory, Errors errors) {
        // The stored category is fetched first, so an unknown id gives 404 before the body is
        // merged or validated.
        final Category category = categoryService.getCategoryById(categoryId);
        if (category == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        // All properties but id are copied from the body, nulls included, so an omitted field
        // clears the stored value; the path id is always kept.
        BeanUtils.copyProperties(jsonCategory, category, new String[]{"id"});

        // Validation checks the merged category; on errors it returns 400 without calling
        // saveCategory, although the fetched object has already been changed in memory.
        categoryValidator.validate(category, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        categoryService.saveCategory(category);
        return new ResponseEntity<> (category, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a category entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody ResponseEntity delete(@ApiParam(value = "Category Id")
                                                   @PathVariable("id") Integer categoryId) {
        // Only an existing category reaches deleteCategory; unknown ids answer 404, and success
        // answers 200 with no body.
        final Category category = categoryService.getCategoryById(categoryId);
        if (category == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        categoryService.deleteCategory(category);
        return new ResponseEntity<>(HttpStatus.OK);
    }
}

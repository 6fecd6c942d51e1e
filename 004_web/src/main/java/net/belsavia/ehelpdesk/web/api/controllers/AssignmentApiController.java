/*
 * Exposes assignment records as a JSON REST API under /api/assignments. It offers a full list,
 * fetch by id, create, update, delete, a filter by location, group, category and category option,
 * and a lookup for the logged-in user. Each handler delegates storage and querying to
 * AssignmentService, and most wrap their results in HateoasResource with a self link built from
 * the controller mapping. Create and update share one flow: AssignmentApiValidator checks the
 * entity, field errors become a ValidationErrorDto through the inherited processFieldErrors and
 * are returned with 400, and only an error-free entity is saved. The filter endpoint first turns
 * ids into domain objects through four lookup services, then queries.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.common.utils.UserUtils;
import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.AssignmentService;
import net.belsavia.ehelpdesk.service.CategoryOptionService;
import net.belsavia.ehelpdesk.service.CategoryService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.AssignmentApiValidator;

import org.json.JSONObject;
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

@Controller
@RequestMapping("/api/assignments")
@Api(value = "assignments")
public class AssignmentApiController extends AbstractApiController{

    @Autowired
    private AssignmentService assignmentService;

    /**
     * Runs on both new and merged entities before any save, and its field errors decide between
     * answering 400 and saving.
     */
    @Autowired
    private AssignmentApiValidator validator;

    /**
     * The location, group, category and category option services are used only by
     * getFilteredAssignments, to turn request ids into the objects the filter query takes.
     */
    @Autowired
    private LocationService locationService;

    @Autowired
    private GroupService groupService;

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private CategoryOptionService categoryOptionService;

    /**
     * Returns every assignment from getAll in one list with no paging; the self link points at the
     * collection root, /api/assignments.
     */
    @ApiOperation(value = "Retrieves all assignment entities.",
            notes = "Returns all assignment entities.",
            response = Assignment.class)
    @RequestMapping(method = GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> index() {
        List<Assignment> assignmentList = assignmentService.getAll();

        HateoasResource<List<Assignment>> hateoasResource = new HateoasResource<List<Assignment>>(assignmentList);
        hateoasResource.add(linkTo(AssignmentApiController.class).withSelfRel());

        return new ResponseEntity<>(hateoasResource, HttpStatus.OK);
    }

    /**
     * Requires a logged-in user; without one it answers 400 with a message resource. Otherwise
     * locationId and groupId must be present while ticketId, categoryId and categoryOptId may be
     * null, and all of them plus incEmpty go to getMoreBetterAssignmentStore together with the
     * user.
     */
    @ApiOperation(value = "Retrieves the list of assignments for the current user based on the current logged in user, the current ticket, " +
            "the location of the ticket, the group of the ticket and the category/categoryOpt options.",
            notes = "Returns list of assignment labels.",
            response = Assignment.class)
    @RequestMapping(method = GET, value = "/for-current-user", produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> assignments(@RequestParam("locationId") Integer locationId,
                                                       @RequestParam("groupId") Integer groupId,
                                                       @RequestParam(value = "ticketId", required = false) Integer ticketId,
                                                       @RequestParam(value = "categoryId", required = false) Integer categoryId,
                                                       @RequestParam(value = "categoryOptId", required = false) Integer categoryOptId,
                                                       @RequestParam(value = "incEmpty", required = false) boolean incEmpty,
                                                       HttpServletResponse response) throws Exception {

        final User loggedInUser = UserUtils.getLoggedInUser();
        if (null == loggedInUser) {
            return new ResponseEntity<>(new HateoasResource("User not authenticated"), HttpStatus.BAD_REQUEST);
        }

        JSONObject moreBetterAssignmentStore = assignmentService.getMoreBetterAssignmentStore(loggedInUser, ticketId,
                locationId, groupId, categoryId, categoryOptId, incEmpty);

        HateoasResource<JSONObject> resource = new HateoasResource<JSONObject>(moreBetterAssignmentStore);
        resource.add(linkTo(AssignmentApiController.class).withSelfRel());

        // The body is the store's toString written straight to the servlet writer as
        // application/json, and the method returns null instead of a ResponseEntity.
        response.setContentType("application/json");
        response.getWriter().write(moreBetterAssignmentStore.toString());
        return null;
    }

    /**
     * Looks the assignment up by path id; a null result gives 404 with no body, otherwise the
     * entity comes back with a self link of /api/assignments/{id}.
     */
    @ApiOperation(value = "Retrieves an assignment entity.",
        notes = "Returns an assignment entity by id.",
        response = Assignment.class)
    @RequestMapping(value = "/{id}",
            method = GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<HateoasResource> getItem(@ApiParam(value = "Assignment Id")
                                                      @PathVariable("id") Integer assignmentId) {
        Assignment assignment = assignmentService.getById(assignmentId);
        if (assignment == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        HateoasResource<Assignment> resource = new HateoasResource<>(assignment);
        resource.add(linkTo(AssignmentApiController.class).slash(assignment.getId()).withSelfRel());
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates an assignment entity.",
            notes = "Returns the created assignment entity.",
            response = Assignment.class)
    @RequestMapping(
            method = RequestMethod.POST,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody
    ResponseEntity<?> create(@ApiParam(value = "Assignment json properties")
                             @RequestBody Assignment assignment, Errors errors) {
        // Validation runs before save, so an invalid body is answered with 400 and the
        // ValidationErrorDto built from its field errors, and nothing is stored.
        validator.validate(assignment, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        assignmentService.save(assignment);
        HttpHeaders headers = new HttpHeaders();
        // The Location header is built from the id read after save, e.g. an id of 7 gives
        // /api/assignments/7, so it depends on save leaving the generated id on this object.
        headers.setLocation(linkTo(AssignmentApiController.class).slash(assignment.getId()).toUri());
        return new ResponseEntity<>(assignment, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates an assignment entity.",
            notes = "Returns the updates assignment entity.",
            response = Assignment.class)
    @RequestMapping(
            value = "/{id}",
            method = RequestMethod.PUT,
            consumes = MediaType.APPLICATION_JSON_VALUE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody
    ResponseEntity update(@ApiParam(value = "Assignment Id")
                             @PathVariable("id") Integer assignmentId,
                          @ApiParam(value = "Assignment json properties")
                              @RequestBody Assignment jsonAssignment,
                          Errors errors) {
        // The stored entity is fetched first, so an unknown id yields 404 before the body is
        // merged or validated.
        final Assignment assignment = assignmentService.getById(assignmentId);
        if (assignment == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        // Every readable property of the request body except id is copied onto the stored entity,
        // nulls included, so a field left out of the JSON becomes null; the path id always wins
        // over any id sent in the body.
        BeanUtils.copyProperties(jsonAssignment, assignment, new String[]{"id"});

        // Validation checks the merged entity, not the raw body, so the combination of copied
        // values is what must pass before save.
        validator.validate(assignment, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
        }

        assignmentService.save(assignment);

        return new ResponseEntity<> (assignment, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes an assignment entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(
            value = "/{id}",
            method = DELETE,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody
    ResponseEntity delete(@ApiParam(value = "Assignment Id")
                          @PathVariable("id") Integer assignmentId) {

        // A missing id gives 404; otherwise the entity found is handed to delete and the answer is
        // 200 with no body.
        final Assignment assignment = assignmentService.getById(assignmentId);
        if (assignment == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        assignmentService.delete(assignment);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a list of filtered assignment entities.",
            notes = "Returns a list of filtered assignment entities.",
            response = Assignment.class)
    @RequestMapping(
            value = "/filtered",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    public @ResponseBody
    ResponseEntity getFilteredAssignments(
            @ApiParam(value = "Location Id")
                @RequestParam(value = "locationId", required = false) Integer locationId,
            @ApiParam(value = "Group Id")
                @RequestParam(value = "groupId", required = false) Integer groupId,
            @ApiParam(value = "Category Id")
                @RequestParam(value = "categoryId", required = false) Integer categoryId,
            @ApiParam(value = "Category Option Id")
                @RequestParam(value = "categoryOptionId", required = false) Integer categoryOptionId
    ) {
        // Each filter is optional: an absent id becomes a null argument, so the service receives
        // any mix of nulls and looked-up objects; e.g. only groupId=3 passes null, the result of
        // looking up group 3, null, null.
        Location location = locationId != null ? locationService.getLocationById(locationId) : null;
        Group group = groupId != null ? groupService.getGroupById(groupId) : null;
        Category category = categoryId != null ? categoryService.getCategoryById(categoryId) : null;
        CategoryOption categoryOption = categoryOptionId != null ? categoryOptionService.getCategoryOptionById(categoryOptionId) : null;

        List<Assignment> assignments = assignmentService.getAssignmentList(
                location,
                group,
                category,
                categoryOption
        );

        HateoasResource<List<Assignment>> hateoasResource = new HateoasResource<List<Assignment>>(assignments);
        // The self link names /filtered but carries none of the query parameters used.
        hateoasResource.add(linkTo(AssignmentApiController.class).slash("/filtered").withSelfRel());

        return new ResponseEntity<>(hateoasResource, HttpStatus.OK);
    }
}

/*
 * Serves JSON REST endpoints for ticket template masters, each mapped with its full path:
 * /api/masterTicketTemplates for the per-user list and template summaries, and
 * /api/masterTicketTemplate for single-entity read, create, update and delete. Read endpoints
 * limit access to the masters returned by getMasterTemplatesByUser for the logged-in user and
 * answer 401 for others. Write endpoints require the PERMISSION_KEY group permission instead.
 * Reads check that the master exists (404) before checking access (401). Update and delete check
 * permission first, so a caller without permission gets 401 even for an unknown id.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.HashSet;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.TemplateMasterService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.acl.PermissionService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.model.SummaryTicketDTO;
import net.belsavia.ehelpdesk.web.api.model.SummaryTicketTemplateDTO;
import net.belsavia.ehelpdesk.web.api.util.DTOConverter;
import net.belsavia.ehelpdesk.web.validators.TicketTemplateMasterValidator;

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
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

/**
 * No class-level mapping is present, so each handler states its full path, and links built with
 * methodOn follow each method's own mapping.
 */
@Controller
@Api(value = "mater ticket templates")
public class TicketMasterTemplateApiController extends AbstractApiController {
    /**
     * The group permission checked by create, update and delete; read endpoints ignore it and
     * check membership of the user's master list instead.
     */
    public static final String PERMISSION_KEY = "group.ticketTemplateManagement";

    @Autowired
    private UserService userService;
    @Autowired
    private TemplateMasterService templateMasterService;
    @Autowired
    private TicketTemplateMasterValidator ticketTemplateMasterValidator;
    @Autowired
    private PermissionService permissionService;

    @ApiOperation(value = "Retrieves all ticket template master entities.",
            notes = "Returns all ticket template master entities.",
            response = TicketTemplateMaster.class)
    @RequestMapping(value = "/api/masterTicketTemplates", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<Set<TicketTemplateMaster>>> getMasterTicketTemplates() {
        // The list holds only the masters the service links to the current user. Status is 200
        // even when the set is empty.
        User currentUser = userService.getLoggedInUser();
        Set<TicketTemplateMaster> masterTemplates = templateMasterService.getMasterTemplatesByUser(currentUser);
        HateoasResource<Set<TicketTemplateMaster>> resource = new HateoasResource<Set<TicketTemplateMaster>>(masterTemplates);
        // methodOn records the call without running it, so linkTo builds the link from this
        // method's mapping, /api/masterTicketTemplates.
        resource.add(linkTo(methodOn(TicketMasterTemplateApiController.class).getMasterTicketTemplates()).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves summary ticket templates from a template master entity.",
            notes = "Returns summary ticket templates.",
            response = SummaryTicketDTO.class)
    @RequestMapping(value = "/api/masterTicketTemplates/{id}/ticketTemplate-summary", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<Set<SummaryTicketTemplateDTO>>> getSummaryTicketTemplates(
            @ApiParam("Ticket Template Mater Id") @PathVariable("id") Integer id) {
        TicketTemplateMaster masterTemplate = templateMasterService.getById(id);

        // Existence is checked before access, so an unknown id gives 404 to any caller.
        if(masterTemplate == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // current user
        User currentUser = userService.getLoggedInUser();

        // check that the masterTemplate is in the current user's list
        Set<TicketTemplateMaster> masterTemplates = templateMasterService.getMasterTemplatesByUser(currentUser);

        // Membership uses TicketTemplateMaster's equals and hashCode to compare the loaded entity
        // with the user's set.
        if (!masterTemplates.contains(masterTemplate)) return new ResponseEntity(HttpStatus.UNAUTHORIZED);

        // An empty template set returns an empty resource at once, with no self link, unlike the
        // non-empty path below.
        if (masterTemplate.getTicketTemplates().size() == 0){
            return new ResponseEntity(new HateoasResource<Set<SummaryTicketTemplateDTO>>(new HashSet()), HttpStatus.OK);
        }

        Set<SummaryTicketTemplateDTO> summaryTicketTemplates = DTOConverter.convertTicketTemplatesToSummaryDTO(masterTemplate.getTicketTemplates());
        HateoasResource<Set<SummaryTicketTemplateDTO>> resource = new HateoasResource<Set<SummaryTicketTemplateDTO>>(summaryTicketTemplates);
        // The self link resolves to /api/masterTicketTemplates/{id}/ticketTemplate-summary with
        // the requested id substituted.
        resource.add(linkTo(methodOn(TicketMasterTemplateApiController.class).getSummaryTicketTemplates(id)).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a ticket template master entity.",
            notes = "Returns a ticket template master entity by id.",
            response = TicketTemplateMaster.class)
    @RequestMapping(value = "/api/masterTicketTemplate/{id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<TicketTemplateMaster>> getMasterTicketTemplate(
            @ApiParam("Ticket Template Mater Id") @PathVariable("id") Integer id) {
        TicketTemplateMaster masterTemplate = templateMasterService.getById(id);

        if(masterTemplate == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // current user
        User currentUser = userService.getLoggedInUser();

        // check that the masterTemplate is in the current user's list
        Set<TicketTemplateMaster> masterTemplates = templateMasterService.getMasterTemplatesByUser(currentUser);

        // The same access rule as the summary endpoint applies: masters outside the user's set
        // answer 401 instead of revealing the entity.
        if (!masterTemplates.contains(masterTemplate)) return new ResponseEntity(HttpStatus.UNAUTHORIZED);

        HateoasResource<TicketTemplateMaster> resource = new HateoasResource<TicketTemplateMaster>(masterTemplate);
        resource.add(linkTo(methodOn(TicketMasterTemplateApiController.class).getMasterTicketTemplate(id)).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new ticket template master entity.",
            notes = "Returns the created ticket template master entity.",
            response = TicketTemplateMaster.class)
    @RequestMapping(value = "/api/masterTicketTemplate", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity createMasterTicketTemplate(
            @ApiParam("Ticket Template Mater json properties") @RequestBody TicketTemplateMaster ticketTemplateMaster, Errors errors) {

        // current user
        User currentUser = userService.getLoggedInUser();

        // check the ticket template management permission
        if (!permissionService.hasGroupPermission(currentUser, PERMISSION_KEY)) {
            // Failing the permission check returns before validation, so callers without
            // permission get no field error details.
            return new ResponseEntity(HttpStatus.UNAUTHORIZED);
        }

        // The validator fills the same Errors object that is tested next; any field error stops
        // the save and returns 400.
        ticketTemplateMasterValidator.validate(ticketTemplateMaster, errors);
        if(errors.hasErrors()){
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        // save it
        templateMasterService.save(ticketTemplateMaster);

        HttpHeaders headers = new HttpHeaders();
        // The Location is this method's mapping plus the saved id, so id 7 gives
        // /api/masterTicketTemplate/7, the path the single-item GET serves. methodOn only records
        // the call here and does not invoke create again.
        headers.setLocation(linkTo(methodOn(TicketMasterTemplateApiController.class).createMasterTicketTemplate(ticketTemplateMaster, errors))
                .slash(ticketTemplateMaster.getId()).toUri());

        return new ResponseEntity(ticketTemplateMaster, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a ticket template master entity.",
            notes = "Returns the updated ticket template master entity.",
            response = TicketTemplateMaster.class)
    @RequestMapping(value = "/api/masterTicketTemplate", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity updateMasterTicketTemplates(
            @ApiParam("Ticket Template Mater json properties") @RequestBody TicketTemplateMaster ticketTemplateMaster, Errors errors) {

        // current user
        User currentUser = userService.getLoggedInUser();

        // check the ticket template management permission
        if (!permissionService.hasGroupPermission(currentUser, PERMISSION_KEY)) {
            return new ResponseEntity(HttpStatus.UNAUTHORIZED);
        }

        // The id to update comes from the JSON body; this mapping has no path variable.
        TicketTemplateMaster templateMaster = templateMasterService.getById(ticketTemplateMaster.getId());

        // check if template master exist
        if(templateMaster == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // Validation checks the incoming body as sent, not the stored entity merged with it.
        ticketTemplateMasterValidator.validate(ticketTemplateMaster, errors);
        if(errors.hasErrors()){
            ValidationErrorDto error = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(error, HttpStatus.BAD_REQUEST);
        }

        // update it
        BeanUtils.copyProperties(ticketTemplateMaster, templateMaster, new String[]{"id"});
        // The copy above overwrites every property except id with the body's values, nulls
        // included, so this save stores a full replacement of the entity.
        templateMasterService.save(templateMaster);

        HateoasResource<TicketTemplateMaster> resource = new HateoasResource<TicketTemplateMaster>(templateMaster);
        // The self link points to the single-item GET route for the updated id, not to the PUT
        // path.
        resource.add(linkTo(methodOn(TicketMasterTemplateApiController.class).getMasterTicketTemplate(templateMaster.getId())).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a ticket template master entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/api/masterTicketTemplate/{id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity deleteMasterTicketTemplates(
            @ApiParam("Ticket Template Mater Id") @PathVariable("id") Integer id) {

        // current user
        User currentUser = userService.getLoggedInUser();

        // check the ticket template management permission
        if (!permissionService.hasGroupPermission(currentUser, PERMISSION_KEY)) {
            return new ResponseEntity(HttpStatus.UNAUTHORIZED);
        }

        // This lookup runs only after the permission check passes; an unknown id then gives 404.
        TicketTemplateMaster templateMaster = templateMasterService.getById(id);

        // check if template master exist
        if(templateMaster == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // delete it
        templateMasterService.delete(templateMaster);

        // Status 200 is returned once delete returns, with no response body.
        return new ResponseEntity(HttpStatus.OK);
    }
}

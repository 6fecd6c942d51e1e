/*
 * Exposes REST endpoints for ticket template launches: creating a launch from a master template,
 * activating it, and reading it back either whole or as summaries of its tickets. Every handler
 * follows the same order. It loads the entity by id and answers 404 when the service returns null.
 * It then fetches the logged-in user and answers 401 unless the launch service grants launch
 * permission on the master template. Only after both checks does it do the work. Read responses
 * are wrapped in HateoasResource with a self link built from this controller's own handler
 * methods.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.TemplateMasterService;
import net.belsavia.ehelpdesk.service.TicketTemplateLaunchService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.model.SummaryTicketDTO;
import net.belsavia.ehelpdesk.web.api.util.DTOConverter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

/**
 * There is no class-level request mapping, so each handler's mapping carries its full /api/...
 * path.
 */
@Controller
@Api(value = "ticket template launch")
public class TicketTemplateLaunchApiController extends AbstractApiController{

    @Autowired
    private UserService userService;

    @Autowired
    private TemplateMasterService templateMasterService;

    /**
     * Used by every handler for the permission check, and also for launch lookup, the readiness
     * check and activation.
     */
    @Autowired
    private TicketTemplateLaunchService ticketTemplateLaunchService;

    /**
     * Launches all tickets in a master template.
     *
     * @param masterTemplateId     Master Template Id.
     *
     * @return the template launch entity.
     */
    @ApiOperation(value = "Creates a new ticket template launch by launching all the tickets from a master ticket template.",
            notes = "Returns the created ticket template launch.",
            response = TicketTemplateLaunch.class)
    @RequestMapping(value = "/api/launchTickets/{masterTemplateId}", method = RequestMethod.POST,
        produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity launchTickets(
            @ApiParam(value = "Ticket Template Mater Id") @PathVariable("masterTemplateId") Integer masterTemplateId) {
        // A null master template becomes 404 before the permission check, so an unknown id answers
        // 404 for any caller.
        final TicketTemplateMaster masterTemplate = templateMasterService.getById(masterTemplateId);
        if(masterTemplate == null) return new ResponseEntity<>(HttpStatus.NOT_FOUND);

        // user auth check
        final User currentUser = userService.getLoggedInUser();
        // Permission is judged against the master template, and a refusal returns 401 before
        // anything else happens.
        if (!ticketTemplateLaunchService.userHasLaunchPermission(currentUser, masterTemplate)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }
        // Both calls come after the permission check and before the launch, so a refused or
        // unknown request never reaches them.
        templateMasterService.flush();
        templateMasterService.clear();

        // The current user is passed along with the master template, and the returned launch's id
        // feeds the Location header below.
        TicketTemplateLaunch launch = templateMasterService.launchTicketTemplateMaster(masterTemplate, currentUser);

        HttpHeaders headers = new HttpHeaders();
        // methodOn records a call to getTemplateLaunch instead of running it, so linkTo yields
        // that handler's URI for the new launch. For example, launch id 42 gives
        // .../api/templateLaunch/42.
        headers.setLocation(linkTo(methodOn(TicketTemplateLaunchApiController.class)
                .getTemplateLaunch(launch.getId())).toUri());

        // Returns 201 with the launch entity itself as the body, not wrapped in HateoasResource,
        // plus the Location header.
        return new ResponseEntity<>(launch, headers, HttpStatus.CREATED);
    }

    /**
     * Activate the launch operation by a template launch id param.
     *
     * @param templateLaunchId     Template launch id.
     *
     * @return the status operation code.
     */
    @ApiOperation(value = "Activates the launch operation by a template launch id.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/api/launchTickets/active/{templateLaunchId}", method = RequestMethod.POST,
        produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity activateLaunchOperation(
            @ApiParam(value = "Ticket Template Launch Id") @PathVariable("templateLaunchId") Integer templateLaunchId) {
        // An unknown launch id answers 404 before any permission check.
        final TicketTemplateLaunch launchTemplate = ticketTemplateLaunchService.getById(templateLaunchId);
        if(launchTemplate == null) return new ResponseEntity<>(HttpStatus.NOT_FOUND);

        // user auth check
        final User currentUser = userService.getLoggedInUser();
        // Permission is checked against the master template the launch came from, not against the
        // launch itself.
        if (!ticketTemplateLaunchService.userHasLaunchPermission(currentUser, launchTemplate.getTicketTemplateMaster())) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // The result maps each problem ticket to a list of strings, which are listed under the
        // field label below. An empty map is the only case in which activation proceeds.
        Map<Ticket, List<String>> errorTickets = ticketTemplateLaunchService.readyForActivation(launchTemplate);

        // Activation runs only when no ticket reported problems. Otherwise nothing is activated
        // and a 400 is returned.
        if (errorTickets.isEmpty()) {
            ticketTemplateLaunchService.activate(launchTemplate, currentUser);
        } else {
            StringBuilder messages = new StringBuilder();
            // All labels come from the inherited messageSource, resolved in the request's locale
            // with no arguments.
            Locale locale = LocaleContextHolder.getLocale();
            messages.append(messageSource.getMessage("ticketTemplate.launch.launchError", null, locale));
            // The platform line separator is used, so line endings in the 400 body depend on the
            // server's operating system.
            messages.append(System.getProperty("line.separator"));

            // Each problem ticket adds two lines, in the iteration order of the returned map. For
            // example, template name Setup, id 7 and entries [title, dueDate] give "<ticket
            // label>:Setup # 7." and then "<field label>:title,dueDate".
            for(Map.Entry<Ticket, List<String>> entry : errorTickets.entrySet()) {
                messages.append(messageSource.getMessage("ticketTemplate.ticket", null, locale));
                messages.append(":");
                messages.append(entry.getKey().getTicketTemplateName());
                messages.append(" # ");
                messages.append(entry.getKey().getId());
                messages.append(".");
                messages.append(System.getProperty("line.separator"));
                messages.append(messageSource.getMessage("ticketTemplate.field", null, locale));
                messages.append(":");
                messages.append(String.join(",", entry.getValue()));
                messages.append(System.getProperty("line.separator"));
            }
            // The 400 body is the plain text built above, not a ValidationErrorDto.
            return new ResponseEntity<>(messages.toString(), HttpStatus.BAD_REQUEST);
        }

        // A successful activation returns 200 with no body.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    /**
     * Gets a template launch entity.
     *
     * @param templateLaunchId     Template launch id.
     *
     * @return the template launch entity.
     */
    @ApiOperation(value = "Gets a template launch entity.",
            notes = "Returns a template launch entity by id.",
            response = TicketTemplateLaunch.class)
    @RequestMapping(value = "/api/templateLaunch/{templateLaunchId}", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity getTemplateLaunch(
            @ApiParam(value = "Ticket Template Launch Id") @PathVariable("templateLaunchId") Integer templateLaunchId) {
        // An unknown id answers 404 before the permission check.
        final TicketTemplateLaunch launchTemplate = ticketTemplateLaunchService.getById(templateLaunchId);
        if(launchTemplate == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // user auth check
        final User currentUser = userService.getLoggedInUser();
        // Same permission rule as activation: the launch's master template decides whether the
        // user may see it.
        if (!ticketTemplateLaunchService.userHasLaunchPermission(currentUser, launchTemplate.getTicketTemplateMaster())) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }
        HateoasResource<TicketTemplateLaunch> resource = new HateoasResource<>(launchTemplate);

        // The self link is rebuilt from the requested id through this same handler method.
        resource.add(linkTo(methodOn(TicketTemplateLaunchApiController.class).getTemplateLaunch(templateLaunchId)).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Gets ticket summaries for a ticket template launch entity.
     *
     * @param templateLaunchId     Template launch id.
     *
     * @return the ticket summaries.
     */
    @ApiOperation(value = "Gets ticket summaries for a ticket template launch entity.",
            notes = "Returns a ticket summaries.",
            response = SummaryTicketDTO.class)
    @RequestMapping(value = "/api/templateLaunch/{templateLaunchId}/ticket-summary", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity getTicketsSummaries(
            @ApiParam(value = "Ticket Template Launch Id") @PathVariable("templateLaunchId") Integer templateLaunchId) {
        final TicketTemplateLaunch launchTemplate = ticketTemplateLaunchService.getById(templateLaunchId);
        if(launchTemplate == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // user auth check
        final User currentUser = userService.getLoggedInUser();
        if (!ticketTemplateLaunchService.userHasLaunchPermission(currentUser, launchTemplate.getTicketTemplateMaster())) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // The launch's tickets are copied into a new ArrayList before conversion, so the converter
        // works on its own list rather than on the entity's collection.
        final List<SummaryTicketDTO> summaryTicketDTOList =
                DTOConverter.convertTicketsToSummaryDTO(new ArrayList<>(launchTemplate.getTickets()));

        HateoasResource<List<SummaryTicketDTO>> resource = new HateoasResource<>(summaryTicketDTOList);

        // The self link points back at this summary endpoint for the same launch id.
        resource.add(linkTo(methodOn(TicketTemplateLaunchApiController.class).getTicketsSummaries(templateLaunchId)).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }
}

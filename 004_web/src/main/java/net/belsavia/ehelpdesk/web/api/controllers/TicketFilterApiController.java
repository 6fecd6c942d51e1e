/*
 * Serves JSON REST endpoints under /api/ticket-filters to list, read, create, update and delete
 * ticket filters, and to run a stored filter so it returns tickets. Each handler that takes an id
 * loads the filter through TicketFilterService and answers 404 when getById returns null. Create
 * and update pass the entity through TicketFilterApiValidator before saving. Validation failures
 * become a ValidationErrorDto with status 400 through the inherited processFieldErrors. The two
 * ticket endpoints share getTicketsFiltered, which fills in paging and sort defaults and runs the
 * filter for the logged-in user; one returns Ticket entities and the other SummaryTicketDTO
 * objects.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.model.SummaryTicketDTO;
import net.belsavia.ehelpdesk.web.api.util.DTOConverter;
import net.belsavia.ehelpdesk.web.api.validators.TicketFilterApiValidator;

import org.apache.commons.lang.ArrayUtils;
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

/**
 * The class-level mapping sets the base path, so every link built with
 * linkTo(TicketFilterApiController.class) starts at /api/ticket-filters.
 */
@Controller
@RequestMapping(value = "/api/ticket-filters")
@Api(value = "ticket filters")
public class TicketFilterApiController extends AbstractApiController {

    /**
     * Every lookup, save, delete and ticket query in this controller goes through this service.
     */
    @Autowired
    private TicketFilterService ticketFilterService;
    /**
     * The validator writes into the Errors argument of create and update, and each handler checks
     * that argument right after the call.
     */
    @Autowired
    private TicketFilterApiValidator ticketFilterApiValidator;
    /**
     * Used only to pass the logged-in user into the ticket query, so the tickets returned can
     * depend on who is calling.
     */
    @Autowired
    private UserService userService;

    @ApiOperation(value = "Retrieves all ticket filter entities.",
            notes = "Returns all ticket filter entities.",
            response = TicketFilter.class)
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource> index() {
        // The collection is returned with status 200 even when it is empty; only the single-item
        // and ticket endpoints can answer 404.
        List<TicketFilter> ticketFilters = ticketFilterService.getAll();
        HateoasResource<List<TicketFilter>> resource = new HateoasResource<List<TicketFilter>>(ticketFilters);
        resource.add(linkTo(TicketFilterApiController.class).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a ticket filter entity.",
            notes = "Returns a ticket filter entity by id.",
            response = TicketFilter.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<TicketFilter>> getItem(@ApiParam("Ticket Filter Id") @PathVariable("id") Integer id) {
        TicketFilter ticketFilter = ticketFilterService.getById(id);

        if(ticketFilter == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        HateoasResource<TicketFilter> resource = new HateoasResource<TicketFilter>(ticketFilter);
        // The self link is the item URI, for example /api/ticket-filters/5 for id 5.
        resource.add(linkTo(TicketFilterApiController.class).slash(id).withSelfRel());
        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a ticket filter entity.",
            notes = "Returns the created ticket filter.",
            response = TicketFilter.class)
    @RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity create(@ApiParam("Ticket Filter json properties")
                                      @RequestBody TicketFilter ticketFilter, Errors errors) {

        // The validator fills the same Errors object that is tested next, so nothing is saved when
        // any field error is recorded.
        ticketFilterApiValidator.validate(ticketFilter, errors);

        if(errors.hasErrors()){
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        ticketFilterService.save(ticketFilter);

        HttpHeaders headers = new HttpHeaders();
        // The Location header is built from getId() only after save, so for a saved id of 42 it
        // reads /api/ticket-filters/42.
        headers.setLocation(linkTo(TicketFilterApiController.class).slash(ticketFilter.getId()).toUri());

        return new ResponseEntity(ticketFilter, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a ticket filter entity.",
            notes = "Returns the updated ticket filter.",
            response = TicketFilter.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity update(@ApiParam("Ticket Filter Id") @PathVariable("id") Integer id,
                                 @ApiParam("Ticket Filter json properties") @RequestBody TicketFilter jsonTicketFilter, Errors errors) {
        // Update loads the stored entity first and merges the request body into it, rather than
        // saving the body directly.
        TicketFilter ticketFilter = ticketFilterService.getById(id);

        if(ticketFilter == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // Properties in this list keep their stored values. Every other readable property is
        // copied from the body, null values included, so a field left out of the JSON clears the
        // stored value. Listing "id" keeps the path id in force even when the body holds another
        // id.
        String[] excludeProps = {"id", "customFieldName", "customFieldValue",
                "surveyQuestionId", "surveyQuestionValue", "report", "mainReport", "showLink",
                "groupBy", "reGroup", "groupByBy", "showDetail", "showGraph", "showPieChart",
                "format", "showReportByDate", "byDate", "groupByOrder", "showTop", "tfVersion"};
        BeanUtils.copyProperties(jsonTicketFilter, ticketFilter, excludeProps);
        // Validation runs on the merged entity, so the excluded stored fields count toward the
        // result just as the copied ones do.
        ticketFilterApiValidator.validate(ticketFilter, errors);

        if(errors.hasErrors()){
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        ticketFilterService.save(ticketFilter);

        // Unlike the GET handlers, update returns the bare entity with no HATEOAS wrapper or self
        // link.
        return new ResponseEntity(ticketFilter, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a ticket filter entity.",
            notes = "Returns the operation status code.",
            response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity delete(@ApiParam("Ticket Filter Id") @PathVariable Integer id) {
        TicketFilter ticketFilter = ticketFilterService.getById(id);

        if(ticketFilter == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // No check is made on what deleteOrDeactivate did, so any filter that exists gets status
        // 200.
        ticketFilterService.deleteOrDeactivate(ticketFilter);

        return new ResponseEntity(HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a given number of sorted tickets starting with a specific index based on a ticket filter.",
            notes = "Returns a given number of sorted tickets starting with a specific index based on a ticket filter.",
            response = Ticket.class)
    @RequestMapping(value = "/{id}/tickets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<List<Ticket>>> getTickets(@ApiParam("Ticket Filter Id") @PathVariable("id") Integer id,
                                                                    @ApiParam("Start index") @RequestParam(value = "start", required = false) Integer start,
                                                                    @ApiParam("Number of tickets") @RequestParam(value = "count", required = false) Integer count,
                                                                    @ApiParam("Sort type") @RequestParam(value = "sort", required = false) String sort) {
        // getTicketsFiltered returns null only when the filter id is unknown, which gives 404; a
        // filter that matches no tickets gives an empty list and status 200.
        List<Ticket> tickets = getTicketsFiltered(id, start, count, sort);

        if(tickets == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        HateoasResource<List<Ticket>> resource = new HateoasResource<List<Ticket>>(tickets);
        // The self link omits the start, count and sort query parameters, so it points to the
        // default page and sort.
        resource.add(linkTo(TicketFilterApiController.class).slash(id).slash("tickets").withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a given number of sorted summary tickets starting with a specific index based on a ticket filter.",
            notes = "Returns a given number of sorted tickets starting with a specific index based on a ticket filter.",
            response = SummaryTicketDTO.class)
    @RequestMapping(value = "/{id}/ticket-summaries", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public ResponseEntity<HateoasResource<List<SummaryTicketDTO>>> getSummaryTickets(@ApiParam("Ticket Filter Id") @PathVariable("id") Integer id,
                                                                                     @ApiParam("Start index") @RequestParam(value = "start", required = false) Integer start,
                                                                                     @ApiParam("Number of tickets") @RequestParam(value = "count", required = false) Integer count,
                                                                                     @ApiParam("Sort type") @RequestParam(value = "sort", required = false) String sort) {
        List<Ticket> tickets = getTicketsFiltered(id, start, count, sort);

        if (tickets == null) return new ResponseEntity(HttpStatus.NOT_FOUND);

        // Same query as getTickets; only the element type of the response differs.
        List<SummaryTicketDTO> summaryTicketDTOs = DTOConverter.convertTicketsToSummaryDTO(tickets);
        HateoasResource<List<SummaryTicketDTO>> resource = new HateoasResource<List<SummaryTicketDTO>>(summaryTicketDTOs);
        resource.add(linkTo(TicketFilterApiController.class).slash(id).slash("ticket-summaries").withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    /**
     * Resolves the filter and fills in missing parameters: start becomes 0, count becomes -1, and
     * sort falls back to the filter's first columnOrder entry or else "ticketFilter.ticketNumber".
     * For example, with no query parameters and columnOrder {"a","b"} it calls getTickets with
     * sort "a", start 0 and count -1. Returns null only when the filter does not exist.
     */
    private List<Ticket> getTicketsFiltered(Integer id, Integer start, Integer count, String sort) {
        TicketFilter ticketFilter = ticketFilterService.getById(id);

        if (ticketFilter == null) return null;

        if (start == null) {
            start = 0;
        }

        if (count == null) {
            count = -1;
        }

        if (sort == null) {
            // ArrayUtils.isNotEmpty is false for both a null and a zero-length array, so a filter
            // with no column order falls through to the fixed default instead of failing on [0].
            if (ArrayUtils.isNotEmpty(ticketFilter.getColumnOrder())) {
                sort = ticketFilter.getColumnOrder()[0];
            } else {
                sort = "ticketFilter.ticketNumber";
            }
        }

        // Values the caller supplied go through unchanged; only nulls are replaced above, so a
        // negative start or count is not rejected here.
        return ticketFilterService.getTickets(ticketFilter, userService.getLoggedInUser(), sort, start, count);
    }
}

/*
 * Serves a JSON REST API for tickets and the records nested inside them: attachments, history
 * entries, attachments on history entries, and custom field values. Nearly every handler follows
 * one order. It loads the ticket by id and answers 404 when it is absent, then checks the
 * logged-in user's permission and answers 401 when refused, and only then reads or changes the
 * ticket. Nested records are not saved on their own: the handler edits the ticket's collection and
 * persists the whole ticket through saveTicket. Reads are wrapped in HateoasResource with a self
 * link, creates answer 201 with a Location header, and validation failures become a
 * ValidationErrorDto with 400.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.TicketHistoryService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.acl.PermissionService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.model.TicketDTO;
import net.belsavia.ehelpdesk.web.api.util.DTOConverter;
import net.belsavia.ehelpdesk.web.api.validators.AttachmentApiValidator;
import net.belsavia.ehelpdesk.web.api.validators.CustomFieldValueApiValidator;
import net.belsavia.ehelpdesk.web.api.validators.TicketHistoryApiValidator;
import net.belsavia.ehelpdesk.web.validators.TicketValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

import springfox.documentation.annotations.ApiIgnore;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

/**
 * All routes hang off /api/tickets, and linkTo(TicketApiController.class) rebuilds that same base,
 * so changing the mapping here moves every self link and Location header with it. Every field
 * below is injected, so the controller holds no per-request state of its own.
 */
@Controller
@RequestMapping("/api/tickets")
public class TicketApiController extends AbstractApiController {

    /**
     * Used only by getAttachments, to log a failure while building attachment content locations.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TicketApiController.class);

    @Autowired
    private TicketService ticketService;

    /**
     * Used only by createTicketHistory, to mail a notification after a new history entry has been
     * saved.
     */
    @Autowired
    private TicketHistoryService ticketHistoryService;

    @Autowired
    private UserService userService;

    /**
     * Validates whole tickets on both create and update; the other three validators handle nested
     * records sent on their own.
     */
    @Autowired
    private TicketValidator ticketValidator;

    /**
     * Used only by deleteAttachment, to remove the attachment record after the ticket has been
     * saved without it.
     */
    @Autowired
    private AttachmentService attachmentService;

    @Autowired
    private AttachmentApiValidator attachmentApiValidator;

    @Autowired
    private TicketHistoryApiValidator ticketHistoryApiValidator;

    @Autowired
    private CustomFieldValueApiValidator customFieldValueApiValidator;

    /**
     * Supplies the access checks. canUserViewTicket guards every per-ticket route other than
     * delete, including the routes that write, while delete instead needs the group.deleteTicket
     * permission on the ticket's group.
     */
    @Autowired
    private PermissionService permissionService;

    @ApiOperation(value = "Retrieves all ticket entities.", notes = "Returns all ticket entities.", response = Ticket.class)
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<Ticket>>> index() {
        // The list comes from getAvailableTicketsForUser for the current user; unlike the per-id
        // routes, no canUserViewTicket check is made here.
        User currentUser = userService.getLoggedInUser();

        List<Ticket> tickets = ticketService.getAvailableTicketsForUser(currentUser);
        HateoasResource<List<Ticket>> resource = new HateoasResource<>(tickets);
        // The self link is the collection URL itself, /api/tickets, with no id appended.
        resource.add(linkTo(TicketApiController.class).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a ticket entity.", notes = "Returns a ticket entity by id.", response = Ticket.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Ticket>> getItem(@ApiParam(value = "Ticket Id") @PathVariable("id") Integer id) {
        // A null from getTicketById is the only not-found signal. The permission test runs only
        // after the ticket exists, so a missing ticket answers 404 even for a user who could not
        // have viewed it.
        Ticket ticket = ticketService.getTicketById(id);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        // A refused viewer gets 401 with an empty body, the status this controller uses for every
        // permission failure.
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        HateoasResource<Ticket> resource = new HateoasResource<>(ticket);
        resource.add(linkTo(TicketApiController.class).slash(ticket.getId()).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a summary ticket entity.", notes = "Returns a summary ticket entity by id.", response = TicketDTO.class)
    @RequestMapping(value = "/{id}/ticket-summary", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<TicketDTO>> getTicketSummary(@ApiParam(value = "Ticket Id") @PathVariable("id") Integer id) {
        Ticket ticket = ticketService.getTicketById(id);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // The lookup and checks match getItem, but the body is the reduced form built by
        // DTOConverter, and the self link takes the DTO's id rather than the path id.
        TicketDTO ticketDTO = DTOConverter.convertTicketToTDO(ticket);
        HateoasResource<TicketDTO> resource = new HateoasResource<>(ticketDTO);
        resource.add(linkTo(TicketApiController.class).slash(ticketDTO.getId()).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Builds the plain-text change summary for the notification mail by comparing the ticket with
     * the snapshot from getOldTicket. A template status of -1 yields an empty string without
     * calling the service; a null status or any other value goes to createTextComments.
     */
    private String getTextChanges(Ticket ticket) {
        if (ticket.getTicketTemplateStatus() != null && ticket.getTicketTemplateStatus().equals(-1)) {
            return "";
        } else {
            return ticketService.createTextComments(ticket, ticket.getOldTicket());
        }
    }

    /**
     * HTML counterpart of getTextChanges, but without the template-status check: it always asks
     * the service, whatever the status.
     */
    private String getHtmlChanges(Ticket ticket) {
        return ticketService.createHTMLComments(ticket, ticket.getOldTicket());
    }

    @ApiOperation(value = "Creates a new ticket entity.", notes = "Returns the created ticket entity.", response = Ticket.class)
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity create(@ApiParam(value = "Ticket json properties") @RequestBody Ticket ticket, Errors errors) {
        // Validation runs first, but the errors are inspected only after the user is looked up;
        // nothing is saved while any error is present.
        ticketValidator.validate(ticket, errors);
        // Captured before saveTicket so that it reflects the id the client sent, not whatever the
        // ticket holds after saving. A body that already carries an id, say 7, is still saved and
        // answered with 201, but it counts as not new and sends no mail.
        boolean newTicket = ticket.getId() == null;

        User user = userService.getLoggedInUser();

        if (errors.hasErrors()) {
            // processFieldErrors is inherited from AbstractApiController. Only field errors go
            // into the DTO, so an object-level error recorded by the validator still triggers the
            // 400 (hasErrors counts it) but does not appear in the body.
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        // Persists under the logged-in user. The response reuses the same object, so whatever
        // saveTicket sets on it, including the id read for the Location header, shows up in the
        // returned JSON.
        ticketService.saveTicket(ticket,  userService.getLoggedInUser());

        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(linkTo(TicketApiController.class).slash(ticket.getId()).toUri());

        // Mail goes out only for a ticket sent without an id whose template status is null or
        // anything other than -1. For example, status 3 with no id sends mail, while status -1, or
        // any incoming id, skips it.
        if (newTicket && (ticket.getTicketTemplateStatus() == null || !ticket.getTicketTemplateStatus().equals(-1))) {
            // Mail failures are printed to standard error and swallowed, so the 201 still goes out
            // once the ticket is saved; other runtime exceptions from sending are not caught here.
            try {
                ticketService.sendEmailNotification(ticket, user, getHtmlChanges(ticket), getTextChanges(ticket));
            } catch (MessagingException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return new ResponseEntity<>(ticket, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a ticket entity.", notes = "Returns the updated ticket entity.", response = Ticket.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Ticket Id") @PathVariable("id") Integer id, @ApiParam(value = "Ticket json properties") @RequestBody Ticket jsonTicket, Errors errors) {

        // The update merges onto the stored entity rather than saving the request body, so fields
        // the PUT may not touch keep their stored values.
        Ticket savedTicket = ticketService.getTicketById(id);
        if (savedTicket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, savedTicket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // Spring's BeanUtils copies every matching readable and writable property, nulls included,
        // so a field left out of the JSON overwrites the stored value with null. The listed names
        // are skipped: the stored id stays, attachments, oldTicket and ticketTemplateLaunch are
        // untouched, and custom field values are handled by the loop below.
        BeanUtils.copyProperties(jsonTicket, savedTicket, new String[]{"id", "customeFieldValues", "oldTicket", "attachments", "ticketTemplateLaunch"});
        // Custom field values are replaced wholesale. The stored set is emptied and each incoming
        // value is added with its id cleared, so none keeps an id the client sent. An update with
        // an empty list leaves the ticket with no custom field values.
        savedTicket.getCustomeFieldValues().clear();
        for (CustomFieldValues jCfval : jsonTicket.getCustomeFieldValues()) {
            jCfval.setId(null);
            savedTicket.addCustomeFieldValues(jCfval);
        }

        // Validation runs on the merged entity, so it checks the stored values combined with the
        // request. On failure the method returns 400 without calling saveTicket, although
        // savedTicket has already been changed in memory.
        ticketValidator.validate(savedTicket, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        // Unlike create, no notification mail is sent, and the reply is 200 with the merged ticket
        // and no Location header.
        ticketService.saveTicket(savedTicket, userService.getLoggedInUser());

        return new ResponseEntity<>(savedTicket, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a ticket entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Ticket Id") @PathVariable("id") Integer id) {
        Ticket ticket = ticketService.getTicketById(id);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        // Deletion is gated by group permission instead of the view check: the user needs
        // group.deleteTicket on the ticket's group.
        if (!permissionService.hasGroupPermission(currentUser, "group.deleteTicket", ticket.getGroup())) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        ticketService.deleteTicket(ticket, userService.getLoggedInUser());

        return new ResponseEntity<>(HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves all the attachments for a ticket entity.", notes = "Returns all the attachments for a ticket entity.", response = Attachment.class)
    @RequestMapping(value = "/{id}/attachments", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity getAttachments(@ApiParam(value = "Ticket Id") @PathVariable("id") Integer id, @ApiIgnore HttpServletRequest request) {
        Ticket ticket = ticketService.getTicketById(id);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // These are the ticket's own attachment instances, so the contentLocation written on each
        // one below is carried into the serialized response.
        Set<Attachment> attachments = ticket.getAttachments();

        try {
            // An exception while building the location of any attachment stops the loop and turns
            // the whole response into a 500 with a plain message; attachments already processed
            // keep their new location.
            attachments.stream().forEach(attachment -> buildContentLocation(ticket, attachment, request));
        } catch (Exception e) {
            LOG.error("Could not create contentLocation for attachments", e);
            return new ResponseEntity<>("Could not create contentLocation for attachments", HttpStatus.INTERNAL_SERVER_ERROR);
        }

        HateoasResource<Set<Attachment>> resource = new HateoasResource<>(attachments);
        // Two links are added: a self link to this attachment collection and a "ticket" link back
        // to the parent at /api/tickets/{id}.
        resource.add(linkTo(TicketApiController.class).slash(id).slash("attachments").withSelfRel());
        resource.add(linkTo(TicketApiController.class).slash(id).withRel("ticket"));

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Derives the application's base URL by replacing the request URI inside the full request URL
     * with the context path, then appends a path under /tickets, not /api/tickets. Example: URL
     * <root>/app/api/tickets/5/attachments, URI /app/api/tickets/5/attachments and context path
     * /app give the base <root>/app and, for attachment 12, the location
     * <root>/app/tickets/5/attachments/12.
     */
    private void buildContentLocation(Ticket ticket, Attachment attachment, HttpServletRequest request) {
        String basePath = request.getRequestURL().toString().replace(request.getRequestURI(), request.getContextPath());
        attachment.setContentLocation(basePath + "/tickets/" + ticket.getId() + "/attachments/" + attachment.getId());
    }

    @ApiOperation(value = "Creates a new attachment for a ticket entity.", notes = "Returns the created attachment.", response = Attachment.class)
    @RequestMapping(value = "/{id}/attachments", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createAttachment(@ApiParam(value = "Attachment json properties") @RequestBody Attachment attachment, Errors errors, @ApiParam(value = "Ticket Id") @PathVariable("id") Integer ticketId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // An id chosen by the client is rejected with a 400 field error before validation, instead
        // of being cleared as createTicketHistory does.
        if(attachment.getId() != null) {
            ValidationErrorDto errorDto = new ValidationErrorDto();
            errorDto.addFieldError("id", "attachment.id not allowed on create");
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        // Moves the uploaded content from uploadData into fileData and clears uploadData, so the
        // validator and the saved entity see the content only in fileData; the modification date
        // is stamped by the server.
        attachment.setFileData(attachment.getUploadData());
        attachment.setUploadData(null);
        attachment.setLastModifiedDate(new Date());

        attachmentApiValidator.validate(attachment, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        // The attachment is stored by adding it to the ticket and saving the ticket. The Location
        // header then reads attachment.getId(), so it needs saving to have given this same object
        // an id.
        ticket.addAttachment(attachment);
        ticketService.saveTicket(ticket, userService.getLoggedInUser());

        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(linkTo(TicketApiController.class).slash(ticketId).slash("attachments").slash(attachment.getId()).toUri());
        return new ResponseEntity<>(attachment, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Retrieves an attachment from a ticket entity.", notes = "Returns an attachment from a ticket entity.", response = Attachment.class)
    @RequestMapping(value = "/{ticketId}/attachments/{attachmentId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Attachment>> getAttachment(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Attachment Id") @PathVariable("attachmentId") Integer attachmentId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // Linear scan of this ticket's attachments comparing ids with equals; the first match
        // wins. An id that belongs to another ticket's attachment is not found here and also gives
        // 404.
        Attachment attachment = null;
        for(Attachment a : ticket.getAttachments()) {
            if(a.getId().equals(attachmentId)) {
                attachment = a;
                break;
            }
        }

        if(attachment == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Attachment> resource = new HateoasResource<>(attachment);
        resource.add(linkTo(TicketApiController.class).slash(ticketId).slash("attachments").slash(attachmentId).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes an attachment from a ticket entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{ticketId}/attachments/{attachmentId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity deleteAttachment(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @PathVariable("attachmentId") Integer attachmentId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        Attachment attachment = null;
        for(Attachment a : ticket.getAttachments()) {
            if(a.getId().equals(attachmentId)) {
                attachment = a;
                break;
            }
        }

        if(attachment == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Order matters. The attachment is first detached from the ticket and the ticket saved,
        // and only then is the attachment deleted through attachmentService, so the saved ticket
        // no longer lists it when it goes.
        ticket.getAttachments().remove(attachment);
        ticketService.saveTicket(ticket, userService.getLoggedInUser());
        attachmentService.delete(attachment);
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves all the ticket histories from a ticket entity.", notes = "Returns all the ticket histories from a ticket entity.", response = TicketHistory.class)
    @RequestMapping(value = "/{ticketId}/ticket-histories", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<TicketHistory>>> getTicketHistories(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // The list comes from getTicketHistoryList, while the single-entry routes below search
        // getTicketHistory; both are read from the same loaded ticket.
        HateoasResource<List<TicketHistory>> resource = new HateoasResource<>(ticket.getTicketHistoryList());
        resource.add(linkTo(TicketApiController.class).slash(ticketId).slash("/ticket-histories").withSelfRel());


        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a ticket history from a ticket entity.", notes = "Returns a ticket history from a ticket entity.", response = TicketHistory.class)
    @RequestMapping(value = "/{ticketId}/ticket-histories/{historyId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<TicketHistory>> getTicketHistory(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Ticket History Id") @PathVariable("historyId") Integer historyId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // Same pattern as the attachment lookup: a linear scan of the ticket's history entries by
        // id, first match wins, and 404 when none matches.
        TicketHistory ticketHistory = null;
        for(TicketHistory th : ticket.getTicketHistory()) {
            if(th.getId().equals(historyId)) {
                ticketHistory = th;
                break;
            }
        }

        if(ticketHistory == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<TicketHistory> resource = new HateoasResource<>(ticketHistory);
        resource.add(linkTo(TicketApiController.class).slash(ticketId).slash("/ticket-histories").slash(historyId).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new ticket history for a ticket entity.", notes = "Returns the created ticket history.", response = TicketHistory.class)
    @RequestMapping(value = "/{ticketId}/ticket-histories", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createTicketHistory(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Ticket History json properties") @RequestBody TicketHistory ticketHistory, Errors errors) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if(!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // An id sent by the client is discarded rather than rejected, so the entry goes in with no
        // id.
        if(ticketHistory.getId() != null) {
            ticketHistory.setId(null);
        }

        ticketHistoryApiValidator.validate(ticketHistory, errors);

        if(errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        // The created date and active flag are set after validation, so the validator sees
        // whatever the client sent for them, while the server's values are the ones saved.
        ticketHistory.setCreatedDate(new Date());
        ticketHistory.setActive(true);

        ticket.addTicketHistory(ticketHistory);
        ticketService.saveTicket(ticket, userService.getLoggedInUser());

        HttpHeaders headers = new HttpHeaders();
        // The history id is read after saveTicket, so the Location header needs saving to have
        // given this object an id.
        headers.setLocation(linkTo(TicketApiController.class).slash(ticketId).slash("ticket-histories").slash(ticketHistory.getId()).toUri());

        try {

            // The notification is sent only after the save succeeds. Mail errors are printed and
            // swallowed, so the client still gets 201.
            ticketHistoryService.sendEmailNotification(ticketHistory);
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new ResponseEntity<>(ticketHistory, headers, HttpStatus.CREATED);

    }

    @ApiOperation(value = "Retrieves all the ticket history attachments from a ticket entity.", notes = "Returns all the ticket history attachments from a ticket entity.", response = Attachment.class)
    @RequestMapping(value = "/{ticketId}/ticket-histories/{historyId}/attachments", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Set<Attachment>>> getTicketHistoryAttachments(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Ticket History Id") @PathVariable("historyId") Integer historyId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // The history entry must belong to this ticket. Its attachment set is returned as it is,
        // with no contentLocation built the way getAttachments does.
        TicketHistory ticketHistory = null;
        for (TicketHistory h : ticket.getTicketHistory()) {
            if (h.getId().equals(historyId)) {
                ticketHistory = h;
                break;
            }
        }

        if (ticketHistory == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Set<Attachment>> resource = new HateoasResource<>(ticketHistory.getAttachments());
        resource.add(linkTo(TicketApiController.class).slash(ticketId).slash("ticket-histories").slash(historyId).slash("attachments").withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a ticket history attachment from a ticket entity.", notes = "Returns a ticket history attachment from a ticket entity.", response = Attachment.class)
    @RequestMapping(value = "/{ticketId}/ticket-histories/{historyId}/attachments/{attachmentId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Attachment>> getTicketHistoryAttachment(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Ticket History Id") @PathVariable("historyId") Integer historyId, @ApiParam(value = "Ticket History Attachment Id") @PathVariable("attachmentId") Integer attachmentId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        TicketHistory ticketHistory = null;
        for (TicketHistory h : ticket.getTicketHistory()) {
            if (h.getId().equals(historyId)) {
                ticketHistory = h;
                break;
            }
        }

        if (ticketHistory == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // The second scan searches only inside the chosen history entry; a miss at either level,
        // history or attachment, gives the same 404.
        Attachment attachment = null;
        for (Attachment a : ticketHistory.getAttachments()) {
            if (a.getId().equals(attachmentId)) {
                attachment = a;
                break;
            }
        }

        if (attachment == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Attachment> resource = new HateoasResource<>(attachment);
        resource.add(linkTo(TicketApiController.class).slash(ticketId).slash("ticket-histories").slash(historyId).slash("attachments").slash(attachmentId).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new ticket history attachment for a ticket entity.", notes = "Returns the created ticket history attachment .", response = Attachment.class)
    @RequestMapping(value = "/{ticketId}/ticket-histories/{historyId}/attachments", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createTicketHistoryAttachment(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Ticket History Id") @PathVariable("historyId") Integer historyId, @ApiParam(value = "Ticket History Attachment json properties") @RequestBody Attachment attachment, Errors errors) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if (ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        TicketHistory ticketHistory = null;
        for (TicketHistory h : ticket.getTicketHistory()) {
            if (h.getId().equals(historyId)) {
                ticketHistory = h;
                break;
            }
        }

        if (ticketHistory == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Same move of uploadData into fileData as in createAttachment, but no id check is made
        // and no modification date is set before validation.
        attachment.setFileData(attachment.getUploadData());
        attachment.setUploadData(null);
        attachmentApiValidator.validate(attachment, errors);

        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        // The attachment goes straight into the history entry's set, and the whole ticket is saved
        // rather than the entry alone; the Location header again reads the id after the save.
        ticketHistory.getAttachments().add(attachment);
        ticketService.saveTicket(ticket, userService.getLoggedInUser());

        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(linkTo(TicketApiController.class).slash(ticketId).slash("ticket-histories").slash(historyId).slash("attachments").slash(attachment.getId()).toUri());
        return new ResponseEntity<>(attachment, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Retrieves a set of custom field values from a ticket entity.", notes = "Returns a list of custom field values from a ticket entity.", response = CustomFieldValues.class)
    @RequestMapping(value = "/{ticketId}/custom-field-values", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Set<CustomFieldValues>>> getCustomFieldValues(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if(ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // A non-empty set on the loaded ticket is replaced with the result of the inherited
        // getCustomFieldValues(ticket) before serialization; an empty set is returned as it is,
        // without that call.
        if (!ticket.getCustomeFieldValues().isEmpty()) {
            ticket.setCustomeFieldValues(getCustomFieldValues(ticket));
        }

        HateoasResource<Set<CustomFieldValues>> resource = new HateoasResource<>(ticket.getCustomeFieldValues());
        resource.add(linkTo(TicketApiController.class).slash(ticketId).slash("custom-field-values").withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Retrieves a custom field value from a ticket entity.", notes = "Returns a custom field value from a ticket entity.", response = CustomFieldValues.class)
    @RequestMapping(value = "/{ticketId}/custom-field-values/{cfValId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<CustomFieldValues>> getCustomFieldValue(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Custom Field Value Id") @PathVariable("cfValId") Integer cfValId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if(ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        CustomFieldValues customFieldValue = null;
        for(CustomFieldValues v : ticket.getCustomeFieldValues()) {
            if(v.getId().equals(cfValId)) {
                // The match is passed through the inherited single-value getCustomFieldValue(v),
                // and its result is what gets returned; if that result is null, the route answers
                // 404 just as it does for an unknown id.
                customFieldValue = getCustomFieldValue(v);
                break;
            }
        }

        if(customFieldValue == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        HateoasResource<CustomFieldValues> resource = new HateoasResource<>(customFieldValue);
        resource.add(linkTo(TicketApiController.class).slash(ticketId).slash("custom-field-values").slash(cfValId).withSelfRel());

        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    @ApiOperation(value = "Creates a new custom field value for a ticket entity.", notes = "Returns the created custom field value.", response = CustomFieldValues.class)
    @RequestMapping(value = "/{ticketId}/custom-field-values", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createCustomFieldValue(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Custom Field Value json properties") @RequestBody CustomFieldValues customFieldValue, Errors errors) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if(ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // The value is validated on its own, then added through addCustomeFieldValues and
        // persisted with the ticket. Its incoming id is neither checked nor cleared, unlike in
        // createAttachment and createTicketHistory.
        customFieldValueApiValidator.validate(customFieldValue, errors);

        if(errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        ticket.addCustomeFieldValues(customFieldValue);
        ticketService.saveTicket(ticket, userService.getLoggedInUser());

        HttpHeaders headers = new HttpHeaders();
        headers.setLocation(linkTo(TicketApiController.class).slash(ticketId).slash("custom-field-values").slash(customFieldValue.getId()).toUri());

        return new ResponseEntity<>(customFieldValue, headers, HttpStatus.CREATED);
    }

    @ApiOperation(value = "Updates a custom field value for a ticket entity.", notes = "Returns the updated custom field value.", response = CustomFieldValues.class)
    @RequestMapping(value = "/{ticketId}/custom-field-values/{cfValId}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity updateCustomFieldValue(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Custom Field Value Id") @PathVariable("cfValId") Integer cfValId, @ApiParam(value = "Custom Field Value json properties") @RequestBody CustomFieldValues jsonCustomFieldValue, Errors errors) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if(ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        // Only values already on this ticket can be updated; an id that belongs to another ticket
        // gives 404.
        CustomFieldValues customFieldValue = null;
        for(CustomFieldValues v : ticket.getCustomeFieldValues()) {
            if(v.getId().equals(cfValId)) {
                customFieldValue = v;
                break;
            }
        }

        if(customFieldValue == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Copies every property from the request except id, ticket and customField, so the value
        // keeps its identity and links and only its other fields change. As with BeanUtils in
        // update, properties absent from the JSON are copied as null.
        BeanUtils.copyProperties(jsonCustomFieldValue, customFieldValue, new String[]{"id", "ticket", "customField"});
        // Validation runs on the merged value. On failure the answer is 400 and nothing is saved,
        // although the in-memory value has already been overwritten.
        customFieldValueApiValidator.validate(customFieldValue, errors);

        if(errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity<>(errorDto, HttpStatus.BAD_REQUEST);
        }

        ticketService.saveTicket(ticket, userService.getLoggedInUser());

        return new ResponseEntity<>(customFieldValue, HttpStatus.OK);
    }

    @ApiOperation(value = "Deletes a custom field value from a ticket entity.", notes = "Returns the operation status code.", response = HttpStatus.class)
    @RequestMapping(value = "/{ticketId}/custom-field-values/{cfValId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity deleteCustomFieldValue(@ApiParam(value = "Ticket Id") @PathVariable("ticketId") Integer ticketId, @ApiParam(value = "Custom Field Value Id") @PathVariable("cfValId") Integer cfValId) {
        Ticket ticket = ticketService.getTicketById(ticketId);
        if(ticket == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        User currentUser = userService.getLoggedInUser();
        if (!permissionService.canUserViewTicket(currentUser, ticket)) {
            return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
        }

        CustomFieldValues customFieldValue = null;
        for(CustomFieldValues v : ticket.getCustomeFieldValues()) {
            if(v.getId().equals(cfValId)) {
                customFieldValue = v;
                break;
            }
        }

        if(customFieldValue == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Removing the value from the ticket's set and saving the ticket is the whole deletion;
        // unlike deleteAttachment, no separate service delete is called.
        ticket.getCustomeFieldValues().remove(customFieldValue);
        ticketService.saveTicket(ticket, userService.getLoggedInUser());

        return new ResponseEntity<>(HttpStatus.OK);
    }
}

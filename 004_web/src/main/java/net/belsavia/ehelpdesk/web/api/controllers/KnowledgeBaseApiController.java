/*
 * Serves a JSON REST API under /api/knowledge-base-articles for knowledge base articles and the
 * attachments nested beneath each one, with KnowledgeBaseService doing all storage work. Reads
 * return a HateoasResource whose self link mirrors the request path. Article writes go through
 * KnowledgeBaseApiValidator and attachment creation through AttachmentApiValidator, and either
 * one's field errors become a 400 carrying the DTO from processFieldErrors. Attachments have no
 * service of their own: they are found by scanning the parent article's attachment set, and are
 * added or removed by changing that set and saving the whole article. Every method taking an
 * article id answers 404 first when the article is missing.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Date;
import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.KnowledgeBaseService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.api.HateoasResource;
import net.belsavia.ehelpdesk.web.api.ValidationErrorDto;
import net.belsavia.ehelpdesk.web.api.validators.AttachmentApiValidator;
import net.belsavia.ehelpdesk.web.api.validators.KnowledgeBaseApiValidator;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/knowledge-base-articles")
@Api(value = "knowledge base articles")
public class KnowledgeBaseApiController extends AbstractApiController {

    /**
     * Besides this service, UserService is used only by search, to fetch the logged-in user, and
     * AttachmentApiValidator only by createAttachment.
     */
    @Autowired
    private KnowledgeBaseService knowledgeBaseService;
    @Autowired
    private UserService userService;
    @Autowired
    private KnowledgeBaseApiValidator knowledgeBaseApiValidator;
    @Autowired
    private AttachmentApiValidator attachmentApiValidator;

    @ApiOperation(
        value = "Retrieves all knowledge base entities.",
        notes = "Returns all knowledge base entities.",
        response = KnowledgeBase.class
    )
    @RequestMapping(method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<KnowledgeBase>>> index() {
        // Unlike search, this listing passes no user to the service and applies no paging; the
        // service's list is wrapped as returned.
        List<KnowledgeBase> knowledgeBases = knowledgeBaseService.getAll();

        HateoasResource<List<KnowledgeBase>> resource = new HateoasResource<List<KnowledgeBase>>(knowledgeBases);
        resource.add(ControllerLinkBuilder.linkTo(KnowledgeBaseApiController.class).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Retrieves a list of filtered knowledge base entities.",
        notes = "Returns a list of filtered knowledge base entities based on search text.",
        response = KnowledgeBase.class
    )
    @RequestMapping(value = "/search", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<List<KnowledgeBase>>> search(@ApiParam(value = "Search Text")
                                                                       @RequestParam("searchText") String searchText) {
        // The search receives the current logged-in user along with the text, so the user lookup
        // must succeed within a request before the search can run.
        User user = userService.getLoggedInUser();
        // The two -1 arguments are passed to the service as they stand.
        List<KnowledgeBase> knowledgeBases = knowledgeBaseService.searchKnowLedgeBase(searchText, -1, -1, user);

        HateoasResource<List<KnowledgeBase>> resource = new HateoasResource<List<KnowledgeBase>>(knowledgeBases);
        // The self link repeats the query as given. For searchText=printer it ends in
        // /api/knowledge-base-articles/search?searchText=printer.
        resource.add(ControllerLinkBuilder.linkTo(KnowledgeBaseApiController.class).slash("search?searchText=" + searchText).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Retrieves a knowledge base entity.",
        notes = "Returns a knowledge base entity.",
        response = KnowledgeBase.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<KnowledgeBase>> getItem(@ApiParam(value = "Knowledge Base Id")
                                                                  @PathVariable("id") Integer id) {
        KnowledgeBase knowledgeBase = knowledgeBaseService.getKnowledgeBaseById(id);
        if (knowledgeBase == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<KnowledgeBase> resource = new HateoasResource<KnowledgeBase>(knowledgeBase);
        // This self link is built from the path id, while the create method's Location header
        // reads the id from the saved entity.
        resource.add(ControllerLinkBuilder.linkTo(KnowledgeBaseApiController.class).slash(id).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Creates a knowledge base entity.",
        notes = "Returns the created knowledge base entity.",
        response = KnowledgeBase.class
    )
    @RequestMapping(method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity create(@ApiParam(value = "Knowledge Base json properties")
                                 @RequestBody KnowledgeBase knowledgeBase, Errors errors) {
        // Spring fills the Errors argument bound right after the @RequestBody parameter. The
        // validator adds its findings there, and the method returns 400 itself when any exist.
        knowledgeBaseApiValidator.validate(knowledgeBase, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        knowledgeBaseService.saveKnowledgeBase(knowledgeBase);

        HttpHeaders headers = new HttpHeaders();
        // The Location header is built only after saveKnowledgeBase, so it reads the id the
        // article carries once saved. For id 12 it ends in /api/knowledge-base-articles/12.
        headers.setLocation(ControllerLinkBuilder.linkTo(KnowledgeBaseApiController.class).slash(knowledgeBase.getId()).toUri());

        return new ResponseEntity(knowledgeBase, headers, HttpStatus.CREATED);
    }

    @ApiOperation(
        value = "Updates a knowledge base entity.",
        notes = "Returns the updates knowledge base entity.",
        response = KnowledgeBase.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity update(@ApiParam(value = "Knowledge Base Id")
                                 @PathVariable("id") Integer id,
                                 @ApiParam(value = "Knowledge Base json properties")
                                 @RequestBody KnowledgeBase jsonKnowledgeBase, Errors errors) {
        KnowledgeBase knowledgeBase = knowledgeBaseService.getKnowledgeBaseById(id);
        if (knowledgeBase == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }
        // All readable properties of the request body are copied onto the stored article except
        // the five named here. Those five keep their stored values whatever the JSON holds, so
        // this method cannot change id, attchmnt, date, securityLevel or tickets. Any other
        // property left out of the JSON takes the freshly bound object's value, replacing the
        // stored one.
        BeanUtils.copyProperties(jsonKnowledgeBase, knowledgeBase, "id", "attchmnt", "date", "securityLevel", "tickets");

        // Validation runs on the merged article, so it checks what would actually be saved. On
        // failure the save is skipped, but the loaded instance already carries the copied values.
        knowledgeBaseApiValidator.validate(knowledgeBase, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        knowledgeBaseService.saveKnowledgeBase(knowledgeBase);

        return new ResponseEntity(knowledgeBase, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Deletes a knowledge base entity.",
        notes = "Returns the operation status code.",
        response = HttpStatus.class
    )
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity delete(@ApiParam(value = "Knowledge Base Id")
                                 @PathVariable("id") Integer id) {
        KnowledgeBase knowledgeBase = knowledgeBaseService.getKnowledgeBaseById(id);
        if (knowledgeBase == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Success answers 200 with an empty body.
        knowledgeBaseService.deleteKnowledgeBase(knowledgeBase);

        return new ResponseEntity(HttpStatus.OK);
    }

    @ApiOperation(
        value = "Retrieves all attachments from a knowledge base entity.",
        notes = "Returns all attachments from a knowledge base entity.",
        response = Attachment.class
    )
    @RequestMapping(value = "/{id}/attachments", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity getAttachments(@ApiParam(value = "Knowledge Base Id")
                                         @PathVariable("id") Integer id) {
        KnowledgeBase knowledgeBase = knowledgeBaseService.getKnowledgeBaseById(id);
        if (knowledgeBase == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // The resource wraps the article's own attachment set, not a separate query; its self link
        // for article 12 ends in /12/attachments.
        HateoasResource<Set<Attachment>> resource = new HateoasResource<Set<Attachment>>(knowledgeBase.getAttachments());
        resource.add(ControllerLinkBuilder.linkTo(KnowledgeBaseApiController.class).slash(id).slash("attachments").withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Creates a new attachment on a knowledge base entity.",
        notes = "Returns the created attachment.",
        response = Attachment.class
    )
    @RequestMapping(value = "/{id}/attachments", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public ResponseEntity createAttachment(@ApiParam(value = "Knowledge Base Id")
                                           @PathVariable("id") Integer id,
                                           @ApiParam(value = "Attachment json properties")
                                           @RequestBody Attachment attachment, Errors errors) {
        KnowledgeBase knowledgeBase = knowledgeBaseService.getKnowledgeBaseById(id);
        if (knowledgeBase == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // assign attributes
        attachment.setFileData(attachment.getUploadData());
        // The client sends file content in uploadData. It is moved into fileData and uploadData is
        // cleared, so the content is held in only one field when validated, stored and echoed
        // back.
        attachment.setUploadData(null);
        // The modification date is always stamped here with the server's clock, overriding any
        // value in the JSON.
        attachment.setLastModifiedDate(new Date());

        // Validation runs after the moves above, so the validator sees fileData already filled and
        // uploadData null. Reordering these steps would change what it checks.
        attachmentApiValidator.validate(attachment, errors);
        if (errors.hasErrors()) {
            ValidationErrorDto errorDto = processFieldErrors(errors.getFieldErrors());
            return new ResponseEntity(errorDto, HttpStatus.BAD_REQUEST);
        }

        // The attachment is stored by adding it to the parent's set and saving the parent, since
        // no attachment service is called here.
        knowledgeBase.getAttachments().add(attachment);

        knowledgeBaseService.saveKnowledgeBase(knowledgeBase);

        HttpHeaders headers = new HttpHeaders();
        // The URI reads the attachment's id after the parent save. For article 12 and attachment 3
        // it ends in /12/attachments/3.
        headers.setLocation(ControllerLinkBuilder.linkTo(KnowledgeBaseApiController.class).slash(id).slash("attachments").slash(attachment.getId()).toUri());
        return new ResponseEntity(attachment, headers, HttpStatus.CREATED);
    }

    @ApiOperation(
        value = "Retrieves an attachment from a knowledge base entity.",
        notes = "Returns an attachment from a knowledge base entity.",
        response = Attachment.class
    )
    @RequestMapping(value = "/{id}/attachments/{attachmentId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ResponseEntity<HateoasResource<Attachment>> getAttachment(@ApiParam(value = "Knowledge Base Id")
                                                                     @PathVariable("id") Integer id,
                                                                     @ApiParam(value = "Attachment Id")
                                                                     @PathVariable("attachmentId") Integer attachmentId) {
        KnowledgeBase kb = knowledgeBaseService.getKnowledgeBaseById(id);
        if (kb == null) {
            // A missing article and a missing attachment both give a bare 404, so the caller
            // cannot tell them apart.
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        Attachment attachment = null;
        // A linear scan of the parent's attachments stops at the first item whose id equals
        // attachmentId. An attachment belonging to another article is therefore never found
        // through this article's path.
        for (Attachment item : kb.getAttachments()) {
            if (item.getId().equals(attachmentId)) {
                attachment = item;
                break;
            }
        }

        // No match, including an empty attachment set, falls through with attachment still null
        // and answers 404.
        if (attachment == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        HateoasResource<Attachment> resource = new HateoasResource<Attachment>(attachment);
        // The self link repeats both ids, for example /12/attachments/3.
        resource.add(ControllerLinkBuilder.linkTo(KnowledgeBaseApiController.class).slash(id).slash("attachments").slash(attachment.getId()).withSelfRel());

        return new ResponseEntity(resource, HttpStatus.OK);
    }

    @ApiOperation(
        value = "Deletes an attachment from a knowledge base entity.",
        notes = "Returns the operation status code.",
        response = HttpStatus.class
    )
    @RequestMapping(value = "/{id}/attachments/{attachmentId}", method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public ResponseEntity deleteAttachment(@ApiParam(value = "Knowledge Base Id")
                                           @PathVariable("id") Integer id,
                                           @ApiParam(value = "Attachment Id")
                                           @PathVariable("attachmentId") Integer attachmentId) {
        KnowledgeBase kb = knowledgeBaseService.getKnowledgeBaseById(id);
        if (kb == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        Attachment attachment = null;
        // The same first-match scan as getAttachment finds the item. Only an attachment held by
        // this article can be deleted through this path.
        for (Attachment item : kb.getAttachments()) {
            if (item.getId().equals(attachmentId)) {
                attachment = item;
                break;
            }
        }

        if (attachment == null) {
            return new ResponseEntity(HttpStatus.NOT_FOUND);
        }

        // Removal happens in the parent's set and is persisted by saving the whole article. The
        // delete succeeds only if saveKnowledgeBase writes the shrunken set.
        kb.getAttachments().remove(attachment);
        knowledgeBaseService.saveKnowledgeBase(kb);

        // Success answers 200 with an empty body.
        return new ResponseEntity(HttpStatus.OK);
    }
}

/*
 * Handles the knowledge base article edit form at /kbManagement/kbEdit.glml. A GET shows the form
 * for the article named by kbId, or a blank one, with the groups the user may choose and an
 * optional source ticket. A POST either cancels, shows the form again on validation errors, or
 * saves the article. Saving replaces its tags, merges uploads into its attachments, links and
 * copies attachments from a ticket named by ticketId, and marks it pending approval. The "kb"
 * model attribute is built by formBackingObject before every handler, so the POST binds request
 * fields onto the loaded or new article.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.KnowledgeTag;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.utils.Approval;
import net.belsavia.ehelpdesk.service.AttachmentService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.KnowledgeBaseService;
import net.belsavia.ehelpdesk.service.KnowledgeTagService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.web.propertyeditors.GroupEditor;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Validator;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class KBFormController {
	
    @Autowired
    private KnowledgeBaseService knowledgeBaseService;
    @Autowired
    private UserRoleGroupService userRoleGroupService;
    @Autowired
    private GroupService groupService;
    @Autowired
    private TicketService ticketService;
    @Autowired
    private AttachmentService attachmentService;
    @Autowired
    private Validator kbValidator;
    @Autowired
    private KnowledgeTagService knowledgeTagService;

	/**
	 * Runs before each request handler of this controller, so POST data is bound onto the stored
	 * article when kbId is present.
	 */
	@ModelAttribute("kb")
	KnowledgeBase getKnowledgebase(HttpServletRequest request) throws Exception {
		return formBackingObject(request);
	}

    @InitBinder
    protected void initBinder(WebDataBinder binder) throws Exception {
        // Lets form fields that name a group be converted to Group objects through GroupService.
        binder.registerCustomEditor(Group.class, new GroupEditor(groupService));
    }

	/**
	 * This is the action to display the form
	 */
	@RequestMapping(value="/kbManagement/kbEdit.glml", method = RequestMethod.GET)
    public String getForm(HttpServletRequest request, Model model) throws Exception {
        model.addAttribute("kb", formBackingObject(request));
        // Adds groupList and, when ticketId is given, the ticket.
        model.addAllAttributes(referenceData(request));
        return "kbEdit";
    }
	
    /**
     * Returns the form bean: the knowledge base article named by the
     * "kbId" request parameter, or a new one if that parameter is blank.
     *
     * @param request HttpServletRequest
     * @return KnowledgeBase
     */
    protected KnowledgeBase formBackingObject(HttpServletRequest request) throws Exception {
        String kbId = ServletRequestUtils.getStringParameter(request, "kbId");
		if (StringUtils.isNotBlank(kbId)) {
			// A non-numeric kbId makes the Integer constructor throw NumberFormatException.
			return knowledgeBaseService.getKnowledgeBaseById(new Integer(kbId));                                                         
        }
        return new KnowledgeBase();
    }

    protected Map referenceData(HttpServletRequest request) throws Exception {
        Map<String, Object> model = new HashMap<String, Object>();

        User user = (User) request.getSession().getAttribute("User");
        List<Group> groupList = new ArrayList<Group>();                                                           
        // Admins may choose any group. Other users get the group of each of their role-group
        // records, one entry per record, so a group repeats if several records point to it.
        if (user.isAdmin()) {                                                                                     
            groupList = groupService.getGroups();                                        
        } else {
            List<UserRoleGroup> urgList = userRoleGroupService.getUserRoleGroupByUserId(user.getId());            
            for(UserRoleGroup anUrgList : urgList){
				groupList.add(anUrgList.getGroup());
            }
        }

        String ticketId = ServletRequestUtils.getStringParameter(request, "ticketId");
        if (StringUtils.isNotBlank(ticketId)) {
        	Ticket ticket = ticketService.getTicketById(Integer.valueOf(ticketId));
        	model.put("ticket", ticket);
        	// Sets the showHeader session flag to true when the form is opened with a ticketId.
        	request.getSession(true).setAttribute("showHeader", Boolean.TRUE);            
        }

        model.put("groupList", groupList);

        return model;             
    }
    
    /**
     * This method just determines which page to use based on the form bean.
     *
     * @param knowledgeBase The form bean.
     * @return The return view.
     */
    private String formSubmissionCanceled(KnowledgeBase knowledgeBase) {
        // A null id means the article was never saved, so cancelling returns to the management
        // list; otherwise it returns to the article's page, for example /kb/kbView.glml?kbId=12.
        if (knowledgeBase.getId() == null) {
            return "redirect:/kbManagement/kbManagement.glml";
        } else {
        	return "redirect:/kb/kbView.glml?kbId=" + knowledgeBase.getId();            	
        }
    }
    
	@RequestMapping(value="/kbManagement/kbEdit.glml", method = RequestMethod.POST)
	@SuppressWarnings("rawtypes")
	protected String onSubmit(HttpServletRequest request,
							  @ModelAttribute("kb") KnowledgeBase knowledgeBase,
							  BindingResult bindingResult,
							  ModelMap model)
                throws Exception {
        // Any cancel parameter, even an empty one, skips validation and saving.
        if (request.getParameter("cancel") != null) {
            return formSubmissionCanceled(knowledgeBase);
        }

        kbValidator.validate(knowledgeBase, bindingResult);

        // The form is shown again with its reference data so the group list and ticket are still
        // present.
        if (bindingResult.hasErrors()){
            model.addAllAttributes(referenceData(request));
            return "kbEdit";
        }

        // clear old ktags
        List<KnowledgeTag> ktags = new ArrayList<KnowledgeTag>();
        // The old tags are copied, detached from the article, deleted and flushed before the new
        // ones are built, so the deletions reach the database before the article is saved with its
        // new tag list.
        ktags.addAll(knowledgeBase.getKnowledgeTags());
        knowledgeBase.setKnowledgeTags(new ArrayList<KnowledgeTag>());
        knowledgeTagService.deleteKnowledgeTags(ktags);
        knowledgeTagService.flush();

        // add the tags entered in the jsp
        List<KnowledgeTag> knowledgeTags = new ArrayList<KnowledgeTag>();
        // Builds one KnowledgeTag per entered string, each pointing back to the article.
        for (String tag : knowledgeBase.getTags()) {
            KnowledgeTag kt = new KnowledgeTag();
            kt.setKnowledgeBase(knowledgeBase);
            kt.setValue(tag);
            knowledgeTags.add(kt);
        }
        knowledgeBase.setKnowledgeTags(knowledgeTags);

		// Keeps the original creation date of an existing article.
		if(knowledgeBase.getCreatedDate() == null){
			knowledgeBase.setCreatedDate(new Date());
		}

		List attchList = knowledgeBase.getAttchmnt();
		Set<Attachment> attchments = new HashSet<Attachment>();
		// A HashSet merges the existing attachments with the new uploads and drops entries that
		// are equal to each other.
		if(knowledgeBase.getAttachments() != null){
			attchments.addAll(knowledgeBase.getAttachments());
		}
		Date now = new Date();
		for (Object anAttchList : attchList) {
			MultipartFile mpf = (MultipartFile) anAttchList;
			// Zero-size entries, such as file inputs left empty, are skipped.
			if (mpf.getSize() != 0) {
				Attachment attch = new Attachment();
				attch.setContentType(mpf.getContentType());
				attch.setFileData(mpf.getBytes());
				attch.setFileName(mpf.getOriginalFilename());
				attch.setLastModifiedDate(now);
				attchments.add(attch);
			}
		}

		// The collection is cleared and refilled rather than replaced; the saved set returned by
		// attachmentService then replaces it.
		knowledgeBase.getAttachments().clear();
		knowledgeBase.getAttachments().addAll(attchments);

        Set<Attachment> attachments = attachmentService.save(knowledgeBase.getAttachments());
        knowledgeBase.setAttachments(attachments);

        String ticketId = ServletRequestUtils.getStringParameter(request, "ticketId");
        if (StringUtils.isNotBlank(ticketId)) {
        	Ticket ticket = ticketService.getTicketById(Integer.valueOf(ticketId));
        	ticket.addKnowledgeBase(knowledgeBase);
        	knowledgeBase.addTicket(ticket);
        	// Each ticket attachment is reloaded by id and copied into a new Attachment stamped
        	// with the current time, so the article gets its own copies; these are added after the
        	// attachment save above.
        	for (Attachment attachment : ticket.getAttachments()) {
                attachment = attachmentService.getById(attachment.getId());
				Attachment kbAttch = new Attachment();
				kbAttch.setContentType(attachment.getContentType());
				kbAttch.setFileData(attachment.getFileData());
				kbAttch.setFileName(attachment.getFileName());
				kbAttch.setLastModifiedDate(now);
				knowledgeBase.getAttachments().add(kbAttch);
			}
        }
		// every saved article goes back to pending approval
		knowledgeBase.setApproval(Approval.PENDING);
		knowledgeBaseService.saveKnowledgeBase(knowledgeBase);
		return "redirect:/kb/kbView.glml?kbId=" + knowledgeBase.getId();
	}
	
}

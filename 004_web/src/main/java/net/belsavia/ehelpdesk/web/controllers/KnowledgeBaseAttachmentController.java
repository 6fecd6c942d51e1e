/*
 * Serves knowledge base article attachments over two GET routes, one for signed-in users and one
 * public, and writes the file to the response only after every check passes. Spring converts both
 * path ids into domain objects, and each handler answers 404 when either one comes back null. The
 * signed-in route lets a private article through only when the current user shares the article's
 * group, while the public route refuses any private article. Both routes then require the
 * attachment to be listed on the article, answering 400 if it is not, before AttachmentUtil writes
 * it.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.io.IOException;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class KnowledgeBaseAttachmentController {

    @Autowired
    private UserService userService;

    /**
     * Each failed check sets a bare status and returns at once, so nothing is written to the
     * response after the status.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/kb-articles/{kbId}/attachments/{attachId}")
    public void getKbAttachment(@PathVariable("kbId")KnowledgeBase knowledgeBase,
                                @PathVariable("attachId") Attachment attachment,
                                HttpServletResponse response) throws IOException {
        if (knowledgeBase != null && attachment !=null) {

            // The user is looked up only after both path objects resolved, so a 404 never needs a
            // signed-in user.
            User user = userService.getLoggedInUser();

            // check that user can access the kb article. (private kb article or not)
            if(!userCanAccessKbArticle(knowledgeBase, user)) {
                response.setStatus(HttpStatus.FORBIDDEN.value());
                return;
            }

            // check that attachment belongs to article
            if(!attachmentBelongsToKbArticle(knowledgeBase, attachment)) {
                response.setStatus(HttpStatus.BAD_REQUEST.value());
                return;
            }

            // if passes all checks then write output to response.
            AttachmentUtil.writeAttachmentToResponse(attachment, response);

        } else {
            response.setStatus(HttpStatus.NOT_FOUND.value());

        }
    }

    @RequestMapping(method = RequestMethod.GET, value = "/kb-articles-pub/{kbId}/attachments/{attachId}")
    public void getPublicKbAttachment(@PathVariable("kbId")KnowledgeBase knowledgeBase,
                                @PathVariable("attachId") Attachment attachment,
                                HttpServletResponse response) throws IOException {
        if (knowledgeBase != null && attachment !=null) {

            // This route makes no group check at all, so a private article answers 403 here
            // whoever the caller is.
            if(knowledgeBase.getIsPrivate()) {
                response.setStatus(HttpStatus.FORBIDDEN.value());
                return;
            }

            // check that attachment belongs to article
            if(!attachmentBelongsToKbArticle(knowledgeBase, attachment)) {
                response.setStatus(HttpStatus.BAD_REQUEST.value());
                return;
            }

            // if passes all checks then write output to response.
            AttachmentUtil.writeAttachmentToResponse(attachment, response);

        } else {
            response.setStatus(HttpStatus.NOT_FOUND.value());

        }
    }

    /**
     * Matches by id rather than by object equality, so an attachment loaded apart from the
     * article's set still matches. The loop keeps scanning after a hit, and an empty set gives
     * false. For example, with attachments 3 and 7 on the article, attachId 7 gives true, while
     * attachId 5 gives false and a 400.
     */
    private boolean attachmentBelongsToKbArticle(KnowledgeBase knowledgeBase, Attachment attachment) {
        boolean belongsToKb = false;

        Set<Attachment> kbAttachments = knowledgeBase.getAttachments();
        for (Attachment kbAttach : kbAttachments) {
            if(kbAttach.getId().equals(attachment.getId())) {
                belongsToKb = true;
            }
        }

        return belongsToKb;
    }

    /**
     * Public articles pass for any user. A private article passes only when one of the user's
     * groups has the same id as the article's group, and membership in that group is the only
     * check made here.
     */
    private boolean userCanAccessKbArticle(KnowledgeBase knowledgeBase, User user) {
        if(!knowledgeBase.getIsPrivate()) {
            // not private. can access
            return true;
        }

        Group kbGroup = knowledgeBase.getGroup();
        for(Group ugroup : user.getGroups()){
            if(ugroup.getId().equals(kbGroup.getId())) {
                return true;
            }
        }

        // fall through. user does not have access to private kb article
        return false;
    }
}

/*
 * Renders a knowledge base article as a PDF by putting it in the model under "article" and
 * returning the injected PDF view. A private article is shown only to the admin user or to a
 * member of the article's group, and anyone else gets AccessDeniedException instead of a view.
 * Public articles skip the user lookup entirely.
 */
package net.belsavia.ehelpdesk.web.controllers;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.views.KBArticlePdfView;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.View;

@Controller
@RequestMapping("/knowledgebase")

public class KnowledgeBaseController {
    @Autowired
    private KBArticlePdfView kbArticlePdfView;
    @Autowired
    private UserService userService;

    @RequestMapping(value = "/{kbid}/pdf")
    public View PdfView(Model model,
                        @PathVariable("kbid") KnowledgeBase knowledgeBase) {
        if (knowledgeBase.getIsPrivate()) {
            // An article can have a group assigned to it. if that is
            // the case then only that group should be able to see
            User user = userService.getLoggedInUser();
            // Only private articles reach this check, and the logged-in user is fetched only in
            // that case.
            boolean hasAccess = hasPrivateKbAccess(knowledgeBase, user);
            if(!hasAccess) {
                throw new AccessDeniedException("access denied");
            }
        }

        model.addAttribute("article", knowledgeBase);

        return kbArticlePdfView;
    }

    /**
     * The admin is recognised by comparing the user's id with User.ADMIN_ID before any groups are
     * read. Otherwise a group must share the article's group id, and the loop stops at the first
     * match. A private article with no group matches no group, so only the admin can view it.
     */
    private boolean hasPrivateKbAccess(KnowledgeBase kb, User user) {
        boolean canView = false;

        if(user.getId().equals(User.ADMIN_ID)) {

            // Admin user can see everything.
            return true;
        }

        for (Group group : user.getGroups()) {
            if(kb.getGroup() != null && group.getId().equals(kb.getGroup().getId())) {
                canView = true;
                break;
            }
        }

        return canView;
    }

}

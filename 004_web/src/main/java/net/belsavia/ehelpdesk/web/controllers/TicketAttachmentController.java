/*
 * Serves downloads of attachments that belong either directly to a ticket or to one of its history
 * entries. Each handler checks in a fixed order before streaming. Unresolved path entities return
 * 404, a user who cannot view the ticket gets 403, and an item not linked to the ticket gives 400.
 * For history entries, a missing security level also gives 403. Only after all checks pass does
 * AttachmentUtil write the attachment into the response.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.Attachment;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.acl.PermissionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class TicketAttachmentController {

    @Autowired
    private PermissionService permissionService;
    @Autowired
    private UserService userService;

    @RequestMapping(method = RequestMethod.GET,
            value = "/tickets/{ticketId}/attachments/{attachmentId}")
    public void getTicketAttachment(
            @PathVariable("ticketId") Ticket ticket,
            @PathVariable("attachmentId") Attachment attachment,
            HttpServletResponse response) throws IOException {

        // Path ids that resolve to no entity arrive as null and fall through to the 404 branch.
        if (ticket != null && attachment != null){

                    User user = userService.getLoggedInUser();
                    // Viewing is checked before the membership test, so a user without access gets
                    // 403 rather than learning whether the attachment is on the ticket.
                    if (!permissionService.canUserViewTicket(user, ticket)){
                        response.setStatus(HttpStatus.FORBIDDEN.value());
                        return;
                    }

                    // Without this check, a caller allowed to view one ticket could swap
                    // attachmentId in the URL and download an attachment from another ticket.
                    boolean inTicket = attachmentBelongsToTicket(ticket, attachment);
                    if (!inTicket){
                        response.setStatus(HttpStatus.BAD_REQUEST.value());
                        return;
                    }

                    AttachmentUtil.writeAttachmentToResponse(attachment, response);

                } else {
                    response.setStatus(HttpStatus.NOT_FOUND.value());
                }
    }

    @RequestMapping(method = RequestMethod.GET,
            value = "/tickets/{ticketId}/ticket-histories/{ticketHistoryId}/attachments/{attachmentId}")
    public void getTicketHistoryAttachment(
            @PathVariable("ticketId") Ticket ticket,
            @PathVariable("ticketHistoryId") TicketHistory ticketHistory,
            @PathVariable("attachmentId") Attachment attachment,
            HttpServletResponse response) throws IOException {

        if (ticket != null && ticketHistory != null && attachment != null){

            User user = userService.getLoggedInUser();
            if (!permissionService.canUserViewTicket(user, ticket)){
                response.setStatus(HttpStatus.FORBIDDEN.value());
                return;
            }

            // Both links must hold: the history entry belongs to the ticket, and the attachment
            // belongs to that entry. The && skips the attachment scan when the first link fails.
            boolean inTicket = historyBelongsToTicket(ticket, ticketHistory)
                    && attachmentBelongsToHistory(ticketHistory, attachment);
            if (!inTicket){
                response.setStatus(HttpStatus.BAD_REQUEST.value());
                return;
            }

            // A history entry with no security level is readable by anyone who can view the
            // ticket. Otherwise the user must also hold that level.
            if (ticketHistory.getSecurityLevel() != null) {
                boolean hasSecurityLevel = permissionService.hasSecurityLevel(user, ticketHistory.getSecurityLevel());
                if (!hasSecurityLevel){
                    response.setStatus(HttpStatus.FORBIDDEN.value());
                    return;
                }
            }

            AttachmentUtil.writeAttachmentToResponse(attachment, response);

        } else {
            response.setStatus(HttpStatus.NOT_FOUND.value());
        }
    }

    /**
     * Linear scan that compares ids with equals rather than object identity, since the entities
     * come from separate lookups. An empty history returns false.
     */
    private boolean historyBelongsToTicket(Ticket ticket, TicketHistory ticketHistory) {
        for (TicketHistory history : ticket.getTicketHistory()) {
            if (history.getId().equals(ticketHistory.getId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Same id-based scan over the entry's attachments. Attachments held only on the ticket are not
     * found here.
     */
    private boolean attachmentBelongsToHistory(TicketHistory ticketHistory, Attachment attachment) {
        for (Attachment historyAttachment : ticketHistory.getAttachments()) {
            if (historyAttachment.getId().equals(attachment.getId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the ticket's direct attachments. Attachments on history entries are served by
     * the history endpoint instead.
     */
    private boolean attachmentBelongsToTicket(Ticket ticket, Attachment attachment) {
        for (Attachment ticketAttachment : ticket.getAttachments()) {
            if (ticketAttachment.getId().equals(attachment.getId())){
                return true;
            }
        }
        return false;
    }
}

/*
 * Static helpers that turn domain objects into the DTOs the web API returns. Full tickets become
 * TicketDTO, with the users, phones and history entries inside them converted by the nested
 * helpers. Ticket lists and template sets become summary DTOs that flatten related objects into
 * plain names. The summary converters guard their nullable references with null checks, while the
 * full-user, phone and history converters read every field they are given.
 */
package net.belsavia.ehelpdesk.web.api.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.web.api.model.PhoneDTO;
import net.belsavia.ehelpdesk.web.api.model.RoleDTO;
import net.belsavia.ehelpdesk.web.api.model.SummaryTicketDTO;
import net.belsavia.ehelpdesk.web.api.model.SummaryTicketTemplateDTO;
import net.belsavia.ehelpdesk.web.api.model.TicketDTO;
import net.belsavia.ehelpdesk.web.api.model.TicketHistoryDTO;
import net.belsavia.ehelpdesk.web.api.model.UserDTO;

public class DTOConverter {


    /**
     * Copies id, email, names and login id, and converts every phone; userDetails and its phone
     * collection must be non-null, because both are dereferenced.
     */
    public static UserDTO convertUserToDTO(User userDetails) {
        UserDTO user = new UserDTO();
        user.setId(userDetails.getId());
        user.setEmail(userDetails.getEmail());
        user.setFirstName(userDetails.getFirstName());
        user.setLastName(userDetails.getLastName());
        user.setMiddleName(userDetails.getMiddleName());

        // The phones are collected with Collectors.toSet, so the result has no fixed order.
        user.setPhone(userDetails.getPhone().stream()
                .map(phone -> convertPhoneToDTO(phone))
                .collect(Collectors.toSet()));

        user.setLoginId(userDetails.getLoginId());
        return user;
    }


    /**
     * Copies only id, active flag and role name from the user role.
     */
    public static RoleDTO convertRoleToDTO(UserRole userRole) {
        RoleDTO role = new RoleDTO();
        role.setId(userRole.getId());
        role.setActive(userRole.isActive());
        role.setRole(userRole.getRole());
        return role;
    }

    /**
     * Keeps the input order, one summary per ticket; a null list throws when the loop starts.
     */
    public static List<SummaryTicketDTO> convertTicketsToSummaryDTO(List<Ticket> tickets) {
        List<SummaryTicketDTO> ticketDTOs = new ArrayList<>();
        for (Ticket ticket : tickets) {
            ticketDTOs.add(convertTicketToSummaryDTO(ticket));
        }
        return ticketDTOs;
    }

    /**
     * Collects into a HashSet, so the output has no fixed order and templates whose summaries are
     * equal collapse into one entry.
     */
    public static Set<SummaryTicketTemplateDTO> convertTicketTemplatesToSummaryDTO(Set<TicketTemplate> templateTickets) {
        Set<SummaryTicketTemplateDTO> ticketTemplateDTOs = new HashSet<>();
        for (TicketTemplate ticket : templateTickets) {
            ticketTemplateDTOs.add(convertTicketTemplateToSummaryDTO(ticket));
        }
        return ticketTemplateDTOs;
    }

    /**
     * Builds the full ticket view; submittedBy, contact and the ticket history must be non-null,
     * because they are converted without a null check.
     */
    public static TicketDTO convertTicketToTDO(Ticket ticket) {
        TicketDTO ticketDTO = new TicketDTO();
        ticketDTO.setId(ticket.getId());
        ticketDTO.setSubject(ticket.getSubject());
        ticketDTO.setLocation(ticket.getLocation());
        ticketDTO.setStatus(ticket.getStatus());
        ticketDTO.setPriority(ticket.getPriority());
        ticketDTO.setCategory(ticket.getCategory());
        ticketDTO.setCategoryOption(ticket.getCategoryOption());
        // The assignee's user is reached through its user role, and the result is null when either
        // the assignee or its role is missing.
        ticketDTO.setAssignedTo(ticket.getAssignedTo() == null || ticket.getAssignedTo().getUserRole() == null ? null : convertUserToDTO(ticket.getAssignedTo().getUserRole().getUser()));
        ticketDTO.setCreatedDate(ticket.getCreatedDate());
        ticketDTO.setSubmittedBy(convertUserToDTO(ticket.getSubmittedBy()));
        ticketDTO.setModifiedDate(ticket.getModifiedDate());
        ticketDTO.setGroup(ticket.getGroup());
        ticketDTO.setContact(convertUserToDTO(ticket.getContact()));
        ticketDTO.setEstimateCompleteDate(ticket.getEstimatedDate());
        ticketDTO.setNote(ticket.getNote());
        ticketDTO.setNotifyCcBc(ticket.getNotifyCcBc());
        ticketDTO.setNotifyTech(ticket.getNotifyTech());
        ticketDTO.setNotifyUser(ticket.getNotifyUser());
        // Converts each history entry in the order the ticket's collection yields them and
        // collects them into a List.
        ticketDTO.setTicketHistory(ticket.getTicketHistory().stream()
                .map(item -> convertTicketHistoryToDTO(item))
                .collect(Collectors.toList()));
        return ticketDTO;
    }

    /**
     * Flattens each related object to its name and uses null when that object is missing, so a
     * ticket with no location gets a null locationName.
     */
    private static SummaryTicketDTO convertTicketToSummaryDTO(Ticket ticket) {
        SummaryTicketDTO ticketSummaryDTO = new SummaryTicketDTO();
        ticketSummaryDTO.setId(ticket.getId());
        ticketSummaryDTO.setSubject(ticket.getSubject());
        ticketSummaryDTO.setLocationName(ticket.getLocation() == null ? null : ticket.getLocation().getName());
        ticketSummaryDTO.setStatusName(ticket.getStatus() == null ? null : ticket.getStatus().getName());
        ticketSummaryDTO.setPriorityName(ticket.getPriority() == null ? null : ticket.getPriority().getName());
        ticketSummaryDTO.setCategoryName(ticket.getCategory() == null ? null : ticket.getCategory().getName());
        ticketSummaryDTO.setCategoryOptionName(ticket.getCategoryOption() == null ? null : ticket.getCategoryOption().getName());
        // Uses the display name of the user behind the assignee's role, with the same null rule as
        // the full conversion.
        ticketSummaryDTO.setUserNameAssigned(ticket.getAssignedTo()== null || ticket.getAssignedTo().getUserRole() == null ? null : ticket.getAssignedTo().getUserRole().getUser().getDisplayName());
        ticketSummaryDTO.setCreatedDate(ticket.getCreatedDate());
        // The submitter's name, email and phone stay null when the ticket has no submitter.
        if (ticket.getSubmittedBy() != null) {
            ticketSummaryDTO.setSubmittedByName(ticket.getSubmittedBy().getDisplayName());
            ticketSummaryDTO.setSubmittedByEmail(ticket.getSubmittedBy().getEmail());
            if (ticket.getSubmittedBy().getPhone() != null && !ticket.getSubmittedBy().getPhone().isEmpty()) {
                // only the first phone is shown in the summary
                for (Phone p: ticket.getSubmittedBy().getPhone()) {
                    // Formats the phone as number, type in parentheses, then extension, using
                    // string concatenation, so a null part appears as the text null.
                    ticketSummaryDTO.setSubmittedByPhone(p.getNumber() + " (" + p.getPhoneType() + ") " + p.getExtension());
                    break;
                }
            }
        }

        return ticketSummaryDTO;
    }

    /**
     * Maps note to comment and createdDate to submittedDate; the entry's user must be non-null,
     * because convertUserToDTO reads it.
     */
    private static TicketHistoryDTO convertTicketHistoryToDTO (TicketHistory ticketHistory) {
        TicketHistoryDTO ticketHistoryDTO = new TicketHistoryDTO();
        ticketHistoryDTO.setId(ticketHistory.getId());
        ticketHistoryDTO.setComment(ticketHistory.getNote());
        ticketHistoryDTO.setSubmittedDate(ticketHistory.getCreatedDate());
        ticketHistoryDTO.setSubject(ticketHistory.getSubject());
        ticketHistoryDTO.setUser(convertUserToDTO(ticketHistory.getUser()));
        return ticketHistoryDTO;
    }

    /**
     * Copies all six phone fields one for one, with no change to their values.
     */
    private static PhoneDTO convertPhoneToDTO(Phone phone) {
        PhoneDTO phoneDTO = new PhoneDTO();
        phoneDTO.setId(phone.getId());
        phoneDTO.setNumber(phone.getNumber());
        phoneDTO.setBestTimeToCall(phone.getBestTimeToCall());
        phoneDTO.setPhoneType(phone.getPhoneType());
        phoneDTO.setExtension(phone.getExtension());
        phoneDTO.setPrimaryPhone(phone.getPrimaryPhone());
        return phoneDTO;
    }

    /**
     * Follows the same name-flattening and null rules as the ticket summary but sets no submitter
     * fields.
     */
    private static SummaryTicketTemplateDTO convertTicketTemplateToSummaryDTO(TicketTemplate ticketTemplate) {
        SummaryTicketTemplateDTO ticketTemplateSummaryDTO = new SummaryTicketTemplateDTO();
        ticketTemplateSummaryDTO.setId(ticketTemplate.getId());
        ticketTemplateSummaryDTO.setSubject(ticketTemplate.getSubject());
        ticketTemplateSummaryDTO.setLocationName(ticketTemplate.getLocation() == null ? null : ticketTemplate.getLocation().getName());
        ticketTemplateSummaryDTO.setStatusName(ticketTemplate.getStatus() == null ? null : ticketTemplate.getStatus().getName());
        ticketTemplateSummaryDTO.setPriorityName(ticketTemplate.getPriority() == null ? null : ticketTemplate.getPriority().getName());
        ticketTemplateSummaryDTO.setCategoryName(ticketTemplate.getCategory() == null ? null : ticketTemplate.getCategory().getName());
        ticketTemplateSummaryDTO.setCategoryOptionName(ticketTemplate.getCategoryOption() == null ? null : ticketTemplate.getCategoryOption().getName());
        ticketTemplateSummaryDTO.setUserNameAssigned(ticketTemplate.getAssignedTo()== null || ticketTemplate.getAssignedTo().getUserRole() == null ? null : ticketTemplate.getAssignedTo().getUserRole().getUser().getDisplayName());
        ticketTemplateSummaryDTO.setCreatedDate(ticketTemplate.getCreatedDate());
        return ticketTemplateSummaryDTO;
    }

}

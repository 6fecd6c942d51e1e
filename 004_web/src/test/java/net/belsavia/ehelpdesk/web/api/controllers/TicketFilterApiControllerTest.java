/*
 * Checks the ticket filter REST API: filters are created, read, renamed and deleted, and their
 * tickets are listed in full or as a sorted page. Test tickets are saved straight through
 * TicketService as the admin, so only the filter endpoints go through MockMvc. flushAndClear runs
 * after each write so that later reads see committed rows. The refusal test covers validation of
 * mismatched criteria lists and 404s for an id that does not exist.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.StatusService;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.TicketService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import com.fasterxml.jackson.databind.JsonNode;

public class TicketFilterApiControllerTest extends AbstractTicketApiTest {

    @Autowired
    private TicketService ticketService;

    @Autowired
    private TicketFilterService ticketFilterService;

    @Autowired
    private StatusService statusService;

    @Autowired
    private TicketPriorityService ticketPriorityService;

    @Autowired
    private RoleService roleService;

    private MockMvc api() {
        return behindLicence(TicketFilterApiController.class);
    }

    /** A contact with two roles: joining his roles must not repeat his tickets. */
    private User newContactWithTwoRoles() {
        User contact = newPlainUser();
        // The user gets both the user role and the technician role, and is saved once after both
        // are added.
        for (Integer roleId : new Integer[]{Role.ROLE_USER_ID, Role.ROLE_TECHNICIAN_ID}) {
            UserRole userRole = new UserRole();
            userRole.setUser(contact);
            userRole.setRole(roleService.getRoleById(roleId));
            contact.getUserRoles().add(userRole);
        }
        userService.saveUser(contact);
        return contact;
    }

    /**
     * Saves a ticket directly through the service with status 1 and priority -1, recording the
     * admin as the acting user, and returns the id it is given.
     */
    private Integer newTicket(Group group, User contact, String subject) {
        User admin = userService.getUserById(User.ADMIN_ID);
        Ticket ticket = new Ticket();
        ticket.setSubject(subject);
        ticket.setContact(contact);
        ticket.setGroup(group);
        ticket.setStatus(statusService.getStatusById(1));
        ticket.setPriority(ticketPriorityService.getPriorityById(-1));
        ticketService.saveTicket(ticket, admin);
        return ticket.getId();
    }

    @Test
    public void filterFindsTheTicketsOfItsGroupPageByPage() throws Exception {
        Group group = newGroup("filters-api-");
        User contact = newContactWithTwoRoles();
        Integer first = newTicket(group, contact, "A printer");
        Integer second = newTicket(group, contact, "C monitor");
        Integer third = newTicket(group, contact, "B keyboard");
        // This ticket has the same contact but sits in a second group, so the group filter must
        // leave it out even though its subject sorts first.
        newTicket(newGroup("filters-api-"), contact, "A elsewhere");
        flushAndClear();

        String name = "Group filter " + System.nanoTime();
        // Each criterion is sent as a list of values plus a parallel list of operators; here a
        // single group id is paired with operator 9.
        int id = json(api().perform(post("/api/ticket-filters").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\",\"groupIds\":[" + group.getId() + "],\"groupIdsOps\":[9]}"))
                .andExpect(status().isCreated())).get("id").asInt();
        flushAndClear();
        assertEquals(name, json(api().perform(get("/api/ticket-filters/" + id)).andExpect(status().isOk()))
                .at("/content/name").asText());

        JsonNode all = json(api().perform(get("/api/ticket-filters/" + id + "/tickets")).andExpect(status().isOk()));
        // The full list holds the three tickets of the group in creation order, each appearing
        // once even though the contact has two roles.
        assertEquals("[" + first + "," + second + "," + third + "]", ids(all.get("content")));
        // Sorted by subject descending, the tickets are C monitor, B keyboard, A printer. start=1
        // skips the first, and count=2 keeps the next two: third, then first.
        JsonNode page = json(api().perform(get("/api/ticket-filters/" + id + "/ticket-summaries")
                .param("start", "1").param("count", "2").param("sort", "ticketFilter.subject desc"))
                .andExpect(status().isOk()));
        assertEquals("[" + third + "," + first + "]", ids(page.get("content")));
        assertEquals("B keyboard", page.at("/content/0/subject").asText());
        // The self link carries the bare collection URL, without the paging parameters.
        assertEquals("http://localhost/api/ticket-filters/" + id + "/ticket-summaries", page.at("/links/0/href").asText());

        // The PUT renames the filter and adds a subject criterion, monitor with operator 1. The
        // subject is stored as an array, so element 0 is checked.
        api().perform(put("/api/ticket-filters/" + id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + " renamed\",\"groupIds\":[" + group.getId() + "],\"groupIdsOps\":[9],"
                        + "\"subject\":[\"monitor\"],\"subjectOps\":[1]}"))
                .andExpect(status().isOk());
        flushAndClear();
        TicketFilter stored = ticketFilterService.getById(id);
        assertEquals(name + " renamed", stored.getName());
        assertEquals("monitor", stored.getSubject()[0]);

        api().perform(delete("/api/ticket-filters/" + id)).andExpect(status().isOk());
        flushAndClear();
        // After deletion, the service returns null instead of throwing.
        assertNull(ticketFilterService.getById(id));
    }

    @Test
    public void refusals() throws Exception {
        // The name is missing, there are two group ids against one operator, and there is one
        // asset id with no operator. Each mismatch is named, in the order name, groupIds,
        // internalAssetIds.
        assertEquals("[\"name\",\"groupIds\",\"internalAssetIds\"]", fields(api().perform(post("/api/ticket-filters")
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"groupIds\":[1,2],\"groupIdsOps\":[9],\"internalAssetIds\":[1]}"))
                .andExpect(status().isBadRequest())));
        api().perform(get("/api/ticket-filters/0")).andExpect(status().isNotFound());
        api().perform(get("/api/ticket-filters/0/ticket-summaries")).andExpect(status().isNotFound());
        api().perform(delete("/api/ticket-filters/0")).andExpect(status().isNotFound());
    }

    /**
     * Joins the id fields into "[a,b,c]". The buffer starts as "[" with length 1, so a comma goes
     * before every id except the first; no tickets gives "[]".
     */
    private static String ids(JsonNode tickets) {
        StringBuilder ids = new StringBuilder("[");
        for (JsonNode ticket : tickets) {
            ids.append(ids.length() > 1 ? "," : "").append(ticket.get("id").asInt());
        }
        return ids.append("]").toString();
    }
}

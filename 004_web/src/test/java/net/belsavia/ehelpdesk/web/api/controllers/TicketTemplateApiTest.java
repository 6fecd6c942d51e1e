/*
 * Covers master ticket templates and their launches over the REST API: a master holding two ticket
 * templates is created, listed, read and renamed. It is then launched into a set of tickets, the
 * launch is activated, and the master is deleted. Reads go through the API or straight to the
 * services after flushAndClear, so the database state is what gets checked. The refusal test
 * covers a missing name, 404s for id 0 on each resource, and a plain user who may not create a
 * master.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.service.TemplateMasterService;
import net.belsavia.ehelpdesk.service.TicketTemplateLaunchService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;

import com.fasterxml.jackson.databind.JsonNode;

public class TicketTemplateApiTest extends AbstractTicketApiTest {

    @Autowired
    private TemplateMasterService templateMasterService;

    @Autowired
    private TicketTemplateLaunchService ticketTemplateLaunchService;

    private MockMvc api() {
        return behindLicence(TicketMasterTemplateApiController.class, TicketTemplateLaunchApiController.class);
    }

    /**
     * Builds a master body holding two templates in the same group: Desk with priority -1 and
     * Laptop with priority -2.
     */
    private String master(String name, Group group) {
        return "{\"name\":\"" + name + "\",\"group\":" + group.getId() + ",\"ticketTemplates\":["
                + "{\"templateName\":\"Desk\",\"subject\":\"Set up a desk\",\"group\":" + group.getId() + ",\"status\":1,\"priority\":-1},"
                + "{\"templateName\":\"Laptop\",\"subject\":\"Order a laptop\",\"group\":" + group.getId() + ",\"status\":1,\"priority\":-2}]}";
    }

    @Test
    public void masterTemplateIsStoredLaunchedAndActivated() throws Exception {
        Group group = newGroup("templates-api-");
        String name = "New employee " + System.nanoTime();
        // Creation posts to the singular path, and Location points at that same singular path plus
        // the new id, while the listing uses the plural path.
        MockHttpServletResponse created = api().perform(post("/api/masterTicketTemplate")
                .contentType(MediaType.APPLICATION_JSON).content(master(name, group)))
                .andExpect(status().isCreated()).andReturn().getResponse();
        int id = json(created).get("id").asInt();
        assertEquals("http://localhost/api/masterTicketTemplate/" + id, created.getHeader("Location"));
        flushAndClear();

        JsonNode mine = json(api().perform(get("/api/masterTicketTemplates")).andExpect(status().isOk()));
        assertTrue(mine.get("content").toString().contains("\"" + name + "\""));
        JsonNode one = json(api().perform(get("/api/masterTicketTemplate/" + id)).andExpect(status().isOk()));
        assertEquals(2, one.at("/content/ticketTemplates").size());
        assertEquals("http://localhost/api/masterTicketTemplate/" + id, one.at("/links/0/href").asText());
        assertEquals(2, json(api().perform(get("/api/masterTicketTemplates/" + id + "/ticketTemplate-summary"))
                .andExpect(status().isOk())).get("content").size());

        // The update goes to the collection path with the id in the body and no ticketTemplates
        // key. Both templates are still there afterwards, so leaving the list out does not remove
        // them.
        api().perform(put("/api/masterTicketTemplate").contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":" + id + ",\"name\":\"" + name + " v2\",\"group\":" + group.getId() + "}"))
                .andExpect(status().isOk());
        flushAndClear();
        assertEquals(name + " v2", templateMasterService.getById(id).getName());
        assertEquals(2, templateMasterService.getById(id).getTicketTemplates().size());

        // Launching creates a launch record with its own id and location, separate from the
        // master's.
        MockHttpServletResponse launched = api().perform(post("/api/launchTickets/" + id))
                .andExpect(status().isCreated()).andReturn().getResponse();
        int launchId = json(launched).get("id").asInt();
        assertEquals("http://localhost/api/templateLaunch/" + launchId, launched.getHeader("Location"));
        flushAndClear();
        api().perform(get("/api/templateLaunch/" + launchId)).andExpect(status().isOk());
        JsonNode summaries = json(api().perform(get("/api/templateLaunch/" + launchId + "/ticket-summary")).andExpect(status().isOk()));
        // The launch yields one ticket summary per template, so two.
        assertEquals(2, summaries.get("content").size());

        // After activation, each of the launch's two tickets has ticketTemplateStatus 1.
        api().perform(post("/api/launchTickets/active/" + launchId)).andExpect(status().isOk());
        flushAndClear();
        TicketTemplateLaunch launch = ticketTemplateLaunchService.getById(launchId);
        assertEquals(2, launch.getTickets().size());
        for (Ticket ticket : launch.getTickets()) {
            assertEquals(Integer.valueOf(1), ticket.getTicketTemplateStatus());
        }

        api().perform(delete("/api/masterTicketTemplate/" + id)).andExpect(status().isOk());
        flushAndClear();
        assertNull(templateMasterService.getById(id));
    }

    @Test
    public void refusals() throws Exception {
        // An empty body is refused on name alone.
        assertEquals("[\"name\"]", fields(api().perform(post("/api/masterTicketTemplate")
                .contentType(MediaType.APPLICATION_JSON).content("{}")).andExpect(status().isBadRequest())));
        // Id 0 gives 404 on the master, on launching and on the launch record.
        api().perform(get("/api/masterTicketTemplate/0")).andExpect(status().isNotFound());
        api().perform(post("/api/launchTickets/0")).andExpect(status().isNotFound());
        api().perform(get("/api/templateLaunch/0")).andExpect(status().isNotFound());

        // A plain user cannot create a master and gets 401.
        signIn(newPlainUser());
        api().perform(post("/api/masterTicketTemplate").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"not mine\"}")).andExpect(status().isUnauthorized());
    }
}

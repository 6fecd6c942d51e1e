/*
 * Drives the ticket REST API and the attachment download controller end to end through MockMvc,
 * committing and reloading state with flushAndClear between steps so that every read hits the
 * database. One test walks a ticket through create, read, update, attachments, histories with
 * their own attachments, custom-field values and deletion. Another checks validation messages,
 * 404s, cross-ticket attachment mismatches and per-user access. The last checks which e-mail
 * notifications are queued when users are given as id objects. Mail settings are global, so that
 * test restores them in a finally block.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.common.utils.MailConfig;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;
import net.belsavia.ehelpdesk.service.CustomFieldsService;
import net.belsavia.ehelpdesk.service.EmailNotificationService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.web.controllers.TicketAttachmentController;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;

import com.fasterxml.jackson.databind.JsonNode;

public class TicketApiControllerTest extends AbstractTicketApiTest {

    @Autowired
    private TicketService ticketService;

    @Autowired
    private CustomFieldsService customFieldsService;

    @Autowired
    private MailService mailService;

    @Autowired
    private EmailNotificationService emailNotificationService;

    /**
     * Every call builds a fresh MockMvc over both controllers, because attachment downloads are
     * served under /tickets rather than /api/tickets.
     */
    private MockMvc api() {
        return behindLicence(TicketApiController.class, TicketAttachmentController.class);
    }

    /**
     * Creates a ticket over the API with contact 1, status 1 and priority -1, expects 201, and
     * checks that the Location header is the absolute URL of the new ticket before returning its
     * id.
     */
    private Integer createTicket(Group group, String subject) throws Exception {
        MockHttpServletResponse response = api().perform(post("/api/tickets").contentType(MediaType.APPLICATION_JSON)
                .content("{\"subject\":\"" + subject + "\",\"note\":\"printer jams\",\"contact\":1,\"group\":"
                        + group.getId() + ",\"status\":1,\"priority\":-1}"))
                .andExpect(status().isCreated()).andReturn().getResponse();
        int id = json(response).get("id").asInt();
        assertEquals("http://localhost/api/tickets/" + id, response.getHeader("Location"));
        return id;
    }

    /**
     * Posts a text/plain attachment to any attachment collection URL, ticket-level or
     * history-level. The bytes travel Base64-encoded in uploadData, and the new attachment's id is
     * returned.
     */
    private Integer createAttachment(String url, byte[] data) throws Exception {
        return json(api().perform(post(url).contentType(MediaType.APPLICATION_JSON)
                .content("{\"fileName\":\"a.txt\",\"contentType\":\"text/plain\",\"uploadData\":\""
                        + Base64.getEncoder().encodeToString(data) + "\"}"))
                .andExpect(status().isCreated())).get("id").asInt();
    }

    @Test
    public void ticketWithAttachmentsHistoriesAndCustomFieldValues() throws Exception {
        Group group = newGroup("tickets-api-");
        String subject = "Printer " + System.nanoTime();
        Integer id = createTicket(group, subject);
        // Flushes and clears the session so the GET below reads the stored row rather than the
        // cached entity.
        flushAndClear();

        // Single-item responses wrap the entity in content and give its own URL as the first link.
        JsonNode ticket = json(api().perform(get("/api/tickets/" + id)).andExpect(status().isOk()));
        assertEquals(subject, ticket.at("/content/subject").asText());
        assertEquals(group.getId().intValue(), ticket.at("/content/group/id").asInt());
        assertEquals("http://localhost/api/tickets/" + id, ticket.at("/links/0/href").asText());
        assertEquals(subject, json(api().perform(get("/api/tickets/" + id + "/ticket-summary"))
                .andExpect(status().isOk())).at("/content/subject").asText());

        // The update changes the subject and moves the priority from -1 to -2. The check below
        // goes to the service, not the API, after clearing the session.
        api().perform(put("/api/tickets/" + id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"subject\":\"" + subject + " again\",\"contact\":1,\"group\":" + group.getId()
                        + ",\"status\":1,\"priority\":-2}"))
                .andExpect(status().isOk());
        flushAndClear();
        Ticket stored = ticketService.getTicketById(id);
        assertEquals(subject + " again", stored.getSubject());
        assertEquals(Integer.valueOf(-2), stored.getPriority().getId());

        byte[] data = "hello attachment".getBytes(StandardCharsets.UTF_8);
        Integer attachmentId = createAttachment("/api/tickets/" + id + "/attachments", data);
        flushAndClear();
        // The attachment list gives each file a contentLocation on the non-API /tickets path, and
        // the GET that follows downloads exactly the bytes that were uploaded.
        assertEquals("http://localhost/tickets/" + id + "/attachments/" + attachmentId,
                json(api().perform(get("/api/tickets/" + id + "/attachments")).andExpect(status().isOk()))
                        .at("/content/0/contentLocation").asText());
        assertArrayEquals(data, api().perform(get("/tickets/" + id + "/attachments/" + attachmentId))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray());

        Integer historyId = json(api().perform(post("/api/tickets/" + id + "/ticket-histories")
                .contentType(MediaType.APPLICATION_JSON).content("{\"subject\":\"call\",\"note\":\"called the user\",\"user\":1}"))
                .andExpect(status().isCreated())).get("id").asInt();
        // History attachments nest one level deeper, under the history's own URL, and are
        // downloaded from the matching /tickets path.
        Integer historyAttachmentId = createAttachment("/api/tickets/" + id + "/ticket-histories/" + historyId + "/attachments", data);
        flushAndClear();
        assertEquals("called the user", json(api().perform(get("/api/tickets/" + id + "/ticket-histories/" + historyId))
                .andExpect(status().isOk())).at("/content/note").asText());
        assertEquals(1, json(api().perform(get("/api/tickets/" + id + "/ticket-histories/" + historyId + "/attachments"))
                .andExpect(status().isOk())).get("content").size());
        assertArrayEquals(data, api().perform(get("/tickets/" + id + "/ticket-histories/" + historyId + "/attachments/" + historyAttachmentId))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray());

        // The custom field definition is saved directly through the service; only its value for
        // this ticket goes through the API, referring to the field by id.
        CustomField field = new CustomField();
        field.setName("Serial " + System.nanoTime());
        field.setFieldType("text");
        customFieldsService.saveCustomField(field);
        Integer valueId = json(api().perform(post("/api/tickets/" + id + "/custom-field-values")
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"customField\":" + field.getId() + ",\"fieldValue\":\"SN-42\"}"))
                .andExpect(status().isCreated())).get("id").asInt();
        flushAndClear();
        JsonNode value = json(api().perform(get("/api/tickets/" + id + "/custom-field-values/" + valueId)).andExpect(status().isOk()));
        assertEquals("SN-42", value.at("/content/fieldValue").asText());
        assertEquals(field.getId().intValue(), value.at("/content/customField/id").asInt());

        // The attachment is deleted first, then the ticket. Once the session is cleared, the
        // ticket id answers 404.
        api().perform(delete("/api/tickets/" + id + "/attachments/" + attachmentId)).andExpect(status().isOk());
        api().perform(delete("/api/tickets/" + id)).andExpect(status().isOk());
        flushAndClear();
        api().perform(get("/api/tickets/" + id)).andExpect(status().isNotFound());
    }

    @Test
    public void refusals() throws Exception {
        // A ticket missing both subject and group is refused, and the bad fields are listed in the
        // order subject then group.
        assertEquals("[\"subject\",\"group\"]", fields(api().perform(post("/api/tickets").contentType(MediaType.APPLICATION_JSON)
                .content("{\"contact\":1,\"status\":1,\"priority\":-1}"))
                .andExpect(status().isBadRequest())));
        // Id 0 is never assigned, so it gives 404 instead of a validation or access error.
        api().perform(get("/api/tickets/0")).andExpect(status().isNotFound());

        Group group = newGroup("tickets-api-");
        Integer id = createTicket(group, "Private " + System.nanoTime());
        Integer otherId = createTicket(group, "Other " + System.nanoTime());
        Integer attachmentId = createAttachment("/api/tickets/" + id + "/attachments", new byte[] {1});
        // Sending only fileName is refused on contentType and fileData. The upload key is
        // uploadData, but the error names fileData.
        assertEquals("[\"contentType\",\"fileData\"]", fields(api().perform(post("/api/tickets/" + id + "/attachments")
                .contentType(MediaType.APPLICATION_JSON).content("{\"fileName\":\"a.txt\"}"))
                .andExpect(status().isBadRequest())));
        Integer otherHistoryId = json(api().perform(post("/api/tickets/" + otherId + "/ticket-histories")
                .contentType(MediaType.APPLICATION_JSON).content("{\"subject\":\"call\",\"note\":\"called\",\"user\":1}"))
                .andExpect(status().isCreated())).get("id").asInt();
        // The second ticket is given a new plain user as its contact, so that user can later be
        // checked for read access to that ticket only.
        User contact = newPlainUser();
        api().perform(put("/api/tickets/" + otherId).contentType(MediaType.APPLICATION_JSON)
                .content("{\"subject\":\"Other\",\"contact\":" + contact.getId() + ",\"group\":" + group.getId()
                        + ",\"status\":1,\"priority\":-1}")).andExpect(status().isOk());
        flushAndClear();
        // The attachment belongs to the first ticket, so fetching it under the second ticket's
        // URL, or under that ticket's history, is refused with 400.
        api().perform(get("/tickets/" + otherId + "/attachments/" + attachmentId)).andExpect(status().isBadRequest());
        api().perform(get("/tickets/" + otherId + "/ticket-histories/" + otherHistoryId + "/attachments/" + attachmentId))
                .andExpect(status().isBadRequest());

        // As the contact of the second ticket, the user may read it but not delete it.
        signIn(contact);
        api().perform(get("/api/tickets/" + otherId)).andExpect(status().isOk());
        api().perform(delete("/api/tickets/" + otherId)).andExpect(status().isUnauthorized());
        // A plain user with no tie to the first ticket gets 401 from the API, but 403 from the
        // attachment download controller.
        signIn(newPlainUser());
        api().perform(get("/api/tickets/" + id)).andExpect(status().isUnauthorized());
        api().perform(delete("/api/tickets/" + id)).andExpect(status().isUnauthorized());
        api().perform(get("/tickets/" + id + "/attachments/" + attachmentId)).andExpect(status().isForbidden());
        flushAndClear();
        // The refused delete left the second ticket in place.
        assertEquals(otherId, ticketService.getTicketById(otherId).getId());
    }

    /**
     * Loads every queued notification for one address, ordered by ascending id, so index 0 is the
     * earliest one queued.
     */
    @SuppressWarnings("unchecked")
    private List<EmailNotification> queuedTo(String address) {
        return sessionFactory.getCurrentSession().createCriteria(EmailNotification.class)
                .add(Restrictions.eq("toAddress", address)).addOrder(Order.asc("id")).list();
    }

    /**
     * Mail queuing runs only when a from-address is saved and the service is flagged as
     * configured, so both are set before anything is created.
     */
    @Test
    public void mailsOfATicketAndAHistoryGivenUsersByIdGoToAndNameTheStoredUsers() throws Exception {
        MailConfig mailConfig = new MailConfig();
        mailConfig.setEmailFromAddress("helpdesk@ehelpdesk.local");
        mailService.saveMailConfig(mailConfig);
        mailService.setMailConfigured(true);
        User contact = newPlainUser();
        try {
            Group group = newGroup("tickets-api-");
            flushAndClear();
            // Here contact and submittedBy are sent as objects holding an id, not as bare numbers.
            // The first mail to that contact must carry a subject built as "[Ticket #" + id + "] "
            // + subject, so ticket 57 would give "[Ticket #57] Mail".
            Integer id = json(api().perform(post("/api/tickets").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"subject\":\"Mail\",\"contact\":{\"id\":" + contact.getId() + "},\"submittedBy\":{\"id\":"
                            + contact.getId() + "},\"group\":" + group.getId() + ",\"status\":1,\"priority\":-1}"))
                    .andExpect(status().isCreated())).get("id").asInt();
            assertEquals("[Ticket #" + id + "] Mail", queuedTo(contact.getEmail()).get(0).getSubject());
            flushAndClear();

            // A history added by the admin queues a second mail to the contact. Its text begins
            // with the history subject on its own line, then the admin's display name followed by
            // a comma.
            api().perform(post("/api/tickets/" + id + "/ticket-histories").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"subject\":\"lt comment\",\"note\":\"looking at it\",\"user\":{\"id\":" + User.ADMIN_ID + "}}"))
                    .andExpect(status().isCreated());
            List<EmailNotification> queued = queuedTo(contact.getEmail());
            assertEquals(2, queued.size());
            assertTrue(queued.get(1).getTextContent(), queued.get(1).getTextContent().startsWith("lt comment\n"
                    + userService.getUserById(User.ADMIN_ID).getDisplayName() + ", "));
        } finally {
            // Runs even when an assertion fails: each mail queued for the contact gets an error
            // date, then a blank MailConfig is saved and the configured flag is cleared, so later
            // tests start with mail turned off.
            for (EmailNotification queued : queuedTo(contact.getEmail())) {
                queued.setErrorDate(new Date());
                emailNotificationService.save(queued);
            }
            mailService.saveMailConfig(new MailConfig());
            mailService.setMailConfigured(false);
        }
    }
}

/*
 * Drives the category, category option and custom field controllers with the session and admin
 * sign-in from AbstractTicketApiTest. api() builds a new MockMvc over the three controllers for
 * each call, and created posts a body, requires 201 and returns the new id. One test follows a
 * category through group filtering, rename, an option and a select custom field with a choice,
 * then deletes them children first; flushAndClear comes between API writes and the reads that
 * check them, so the checks see the database. The other checks which fields each invalid body is
 * refused on and that unknown parent ids give 404.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.service.CategoryService;
import net.belsavia.ehelpdesk.service.CustomFieldsService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import com.fasterxml.jackson.databind.JsonNode;

public class CategoryApiTest extends AbstractTicketApiTest {

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private CustomFieldsService customFieldsService;

    private MockMvc api() {
        return behindLicence(CategoryApiController.class, CategoryOptionApiController.class, CustomFieldApiController.class);
    }

    /**
     * Requires 201 Created and reads the id from the body; the Location header is not checked.
     */
    private int created(String url, String body) throws Exception {
        return json(api().perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isCreated())).get("id").asInt();
    }

    @Test
    public void categoriesOfAGroupTheirOptionsAndCustomFields() throws Exception {
        Group group = newGroup("categories-api-");
        Group other = newGroup("categories-api-");
        int categoryId = created("/api/categories", "{\"name\":\"Hardware\",\"group\":" + group.getId() + "}");
        created("/api/categories", "{\"name\":\"Software\",\"group\":" + other.getId() + "}");
        // Flushing and clearing lets the list query below find both new rows and build its answer
        // from fresh objects.
        flushAndClear();

        // The groupId filter must leave out the Software category of the other group, so exactly
        // one item, Hardware, comes back for the new group.
        JsonNode ofGroup = json(api().perform(get("/api/categories").param("groupId", group.getId().toString()))
                .andExpect(status().isOk()));
        assertEquals(1, ofGroup.get("content").size());
        assertEquals("Hardware", ofGroup.at("/content/0/name").asText());
        assertEquals(group.getId().intValue(), ofGroup.at("/content/0/group/id").asInt());

        api().perform(put("/api/categories/" + categoryId).contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Hardware and printers\",\"group\":" + group.getId() + "}")).andExpect(status().isOk());
        int optionId = created("/api/category-options", "{\"name\":\"Laser printer\",\"category\":" + categoryId + "}");
        flushAndClear();
        // Read through the service after a clear, the new name proves the PUT reached the database
        // and not only the session cache.
        assertEquals("Hardware and printers", categoryService.getCategoryById(categoryId).getName());
        JsonNode option = json(api().perform(get("/api/category-options/" + optionId)).andExpect(status().isOk()));
        assertEquals("Laser printer", option.at("/content/name").asText());
        assertEquals(categoryId, option.at("/content/category/id").asInt());

        // The nanoTime suffix gives the field a new name on each run; the type is the lower-case
        // "select", which can take choices.
        int fieldId = created("/api/custom-fields", "{\"name\":\"Colour " + System.nanoTime()
                + "\",\"fieldType\":\"select\",\"category\":" + categoryId + "}");
        int choiceId = created("/api/custom-fields/" + fieldId + "/custom-field-options", "{\"value\":\"r\",\"displayValue\":\"Red\"}");
        flushAndClear();
        JsonNode choices = json(api().perform(get("/api/custom-fields/" + fieldId + "/custom-field-options")).andExpect(status().isOk()));
        assertEquals(choiceId, choices.at("/content/0/id").asInt());
        assertEquals("Red", choices.at("/content/0/displayValue").asText());
        assertEquals(categoryId, customFieldsService.getCustomFieldById(fieldId).getCategory().getId().intValue());

        // Deletions go from child to parent: the choice, the custom field, the option, then the
        // category.
        api().perform(delete("/api/custom-fields/" + fieldId + "/custom-field-options/" + choiceId)).andExpect(status().isOk());
        api().perform(delete("/api/custom-fields/" + fieldId)).andExpect(status().isOk());
        api().perform(delete("/api/category-options/" + optionId)).andExpect(status().isOk());
        api().perform(delete("/api/categories/" + categoryId)).andExpect(status().isOk());
        flushAndClear();
        api().perform(get("/api/custom-fields/" + fieldId)).andExpect(status().isNotFound());
        // After deleting its only category the group has none left.
        assertEquals(0, categoryService.getCategoryByGroupId(group.getId()).size());
    }

    @Test
    public void invalidInputIsRefused() throws Exception {
        Group group = newGroup("categories-api-");
        created("/api/categories", "{\"name\":\"Network\",\"group\":" + group.getId() + "}");
        // A second category named Network in the same group is refused on name alone.
        assertEquals("[\"name\"]", fields(api().perform(post("/api/categories").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Network\",\"group\":" + group.getId() + "}")).andExpect(status().isBadRequest())));
        // An empty body is refused on both group and name, reported in that order.
        assertEquals("[\"group\",\"name\"]", fields(api().perform(post("/api/categories").contentType(MediaType.APPLICATION_JSON)
                .content("{}")).andExpect(status().isBadRequest())));
        assertEquals("[\"category\",\"name\"]", fields(api().perform(post("/api/category-options").contentType(MediaType.APPLICATION_JSON)
                .content("{}")).andExpect(status().isBadRequest())));
        // "Text" is refused on fieldType while "select" is accepted; the body has no category and
        // still only fieldType is named.
        assertEquals("[\"fieldType\"]", fields(api().perform(post("/api/custom-fields").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"Odd\",\"fieldType\":\"Text\"}")).andExpect(status().isBadRequest())));
        api().perform(get("/api/categories/0")).andExpect(status().isNotFound());
        // Posting a choice to custom field 0 answers 404, even though the empty body would also
        // fail validation.
        api().perform(post("/api/custom-fields/0/custom-field-options").contentType(MediaType.APPLICATION_JSON)
                .content("{}")).andExpect(status().isNotFound());
    }
}

/*
 * Exercises the create, read, list, update and delete paths of five reference-data REST endpoints
 * (groups, locations, phones, statuses and addresses), each through a MockMvc that behindLicence
 * builds around a single controller. Every test runs in the same order: a post that must be
 * refused, a post that creates the record whose id drives every later read, an update that is read
 * back, and finally deletion. Names come from unique(), so repeated runs against the same database
 * do not collide on the duplicate-name checks.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;

import net.belsavia.ehelpdesk.web.api.AbstractApiTest;

import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;

public class ReferenceDataApiTest extends AbstractApiTest {

    @Test
    public void groupRoundTrip() throws Exception {
        MockMvc mvc = behindLicence(GroupApiController.class);
        String name = unique("Group");
        // A name of one space counts as missing: it is expected to be refused on the name field,
        // just like an absent name.
        assertRefused(postJson(mvc, "/api/groups", "{\"name\":\" \"}"), "name");
        int id = created(postJson(mvc, "/api/groups", "{\"name\":\"" + name + "\"}"), "/api/groups");
        // Posting the very same name a second time must also be refused on name, so group names
        // are kept unique.
        assertRefused(postJson(mvc, "/api/groups", "{\"name\":\"" + name + "\"}"), "name");
        assertEquals(name, item(mvc, "/api/groups", id).get("name").asText());
        listed(mvc, "/api/groups", id);

        assertEquals(200, putJson(mvc, "/api/groups/" + id, "{\"name\":\"" + name + " 2\"}").getResponse().getStatus());
        assertEquals(name + " 2", item(mvc, "/api/groups", id).get("name").asText());
        // The extra body gets a fresh unique name, because a repeated group name is refused.
        deletedAndGone(mvc, "/api/groups", id, "{\"name\":\"" + unique("Group") + "\"}");
    }

    @Test
    public void locationRoundTrip() throws Exception {
        MockMvc mvc = behindLicence(LocationApiController.class);
        String name = unique("Location");
        // An empty object, with no name key at all, is refused on name.
        assertRefused(postJson(mvc, "/api/locations", "{}"), "name");
        int id = created(postJson(mvc, "/api/locations", "{\"name\":\"" + name + "\"}"), "/api/locations");
        assertRefused(postJson(mvc, "/api/locations", "{\"name\":\"" + name + "\"}"), "name");
        assertEquals(name, item(mvc, "/api/locations", id).get("name").asText());
        listed(mvc, "/api/locations", id);

        // Updates are validated as well: an empty name on PUT is refused, and the record keeps its
        // old name.
        assertRefused(putJson(mvc, "/api/locations/" + id, "{\"name\":\"\"}"), "name");
        assertEquals(200, putJson(mvc, "/api/locations/" + id, "{\"name\":\"" + name + " 2\"}").getResponse().getStatus());
        assertEquals(name + " 2", item(mvc, "/api/locations", id).get("name").asText());
        deletedAndGone(mvc, "/api/locations", id, "{\"name\":\"" + unique("Location") + "\"}");
    }

    @Test
    public void phoneRoundTrip() throws Exception {
        MockMvc mvc = behindLicence(PhoneApiController.class);
        // An extension without a number is refused on number. No duplicate check is exercised for
        // phones, so the same number is reused in the delete body below.
        assertRefused(postJson(mvc, "/api/phones", "{\"extension\":\"12\"}"), "number");
        int id = created(postJson(mvc, "/api/phones", "{\"number\":\"555-0100\",\"extension\":\"12\"}"), "/api/phones");
        assertEquals("555-0100", item(mvc, "/api/phones", id).get("number").asText());
        listed(mvc, "/api/phones", id);

        // The PUT carries only number and leaves extension out, and it still succeeds.
        assertEquals(200, putJson(mvc, "/api/phones/" + id, "{\"number\":\"555-0199\"}").getResponse().getStatus());
        assertEquals("555-0199", item(mvc, "/api/phones", id).get("number").asText());
        deletedAndGone(mvc, "/api/phones", id, "{\"number\":\"555-0100\"}");
    }

    @Test
    public void statusRoundTrip() throws Exception {
        MockMvc mvc = behindLicence(StatusApiController.class);
        String name = unique("Status");
        assertRefused(postJson(mvc, "/api/statuses", "{\"name\":\" \"}"), "name");
        int id = created(postJson(mvc, "/api/statuses", "{\"name\":\"" + name + "\"}"), "/api/statuses");
        assertEquals(name, item(mvc, "/api/statuses", id).get("name").asText());
        listed(mvc, "/api/statuses", id);

        // A rename and the slaPaused flag go in one PUT. Only the flag is read back, as a boolean.
        assertEquals(200, putJson(mvc, "/api/statuses/" + id, "{\"name\":\"" + name + " 2\",\"slaPaused\":true}").getResponse().getStatus());
        assertEquals(true, item(mvc, "/api/statuses", id).get("slaPaused").asBoolean());
        deletedAndGone(mvc, "/api/statuses", id, "{\"name\":\"" + unique("Status") + "\"}");
    }

    @Test
    public void addressRoundTrip() throws Exception {
        MockMvc mvc = behindLicence(AddressApiController.class);
        // An address with a city but no line1 is refused on line1. Unlike the other types,
        // addresses are not checked through listed().
        assertRefused(postJson(mvc, "/api/addresses", "{\"city\":\"Springfield\"}"), "line1");
        int id = created(postJson(mvc, "/api/addresses", "{\"line1\":\"1 Main St\",\"city\":\"Springfield\"}"), "/api/addresses");
        assertEquals("Springfield", item(mvc, "/api/addresses", id).get("city").asText());

        assertEquals(200, putJson(mvc, "/api/addresses/" + id, "{\"line1\":\"2 Main St\",\"city\":\"Shelbyville\"}").getResponse().getStatus());
        assertEquals("2 Main St", item(mvc, "/api/addresses", id).get("line1").asText());
        deletedAndGone(mvc, "/api/addresses", id, "{\"line1\":\"1 Main St\"}");
    }
}

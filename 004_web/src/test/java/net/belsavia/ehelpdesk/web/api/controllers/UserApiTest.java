/*
 * Exercises the user, user-role, user-role-group and role REST endpoints through MockMvc instances
 * that behindLicence returns for one controller class each. Each test creates records with unique
 * login ids or names, checks that bad input is refused with the offending field named, reads the
 * record back, finds it in listings, updates it and ends with deletedAndGone. Request bodies are
 * built by string concatenation, so any value spliced into them must not contain quotes. The
 * password test also logs in through the authentication controller, which shows that an accepted
 * update changes the stored credentials and a refused one leaves them as they were.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.web.api.AbstractApiTest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

public class UserApiTest extends AbstractApiTest {

    @Autowired
    private GroupService groupService;

    @Autowired
    private UserRoleGroupService userRoleGroupService;

    private static String userJson(String loginId, String password) {
        return "{\"firstName\":\"Ada\",\"lastName\":\"Lovelace\",\"loginId\":\"" + loginId
                + "\",\"email\":\"" + loginId + "@example.com\",\"changePassword\":\"" + password + "\"}";
    }

    /**
     * Login body with the userName and password fields that the login endpoint is posted.
     */
    private static String credentials(String userName, String password) {
        return "{\"userName\":\"" + userName + "\",\"password\":\"" + password + "\"}";
    }

    /**
     * Every user created here gets the password "first-secret", and the first login check depends
     * on it; the int returned is the id that created extracts for /api/users.
     */
    private int createUser(MockMvc mvc, String loginId) throws Exception {
        return created(postJson(mvc, "/api/users", userJson(loginId, "first-secret")), "/api/users");
    }

    @Test
    public void userRoundTripAndPasswordChange() throws Exception {
        MockMvc mvc = behindLicence(UserApiController.class);
        MockMvc login = behindLicence(AuthenticationApiController.class);
        // Spaces in the unique value become hyphens, so the login id also forms a usable mail
        // local part in userJson.
        String loginId = unique("ada").replace(' ', '-');

        // The body has no firstName, and the refusal has to name that field.
        assertRefused(postJson(mvc, "/api/users", "{\"lastName\":\"L\",\"loginId\":\"" + loginId
                + "\",\"email\":\"" + loginId + "@example.com\"}"), "firstName");
        int id = createUser(mvc, loginId);
        // A second create with the same loginId is expected to be refused on loginId.
        assertRefused(postJson(mvc, "/api/users", userJson(loginId, "x")), "loginId");
        assertEquals(loginId, item(mvc, "/api/users", id).get("loginId").asText());
        listed(mvc, "/api/users", id);
        // A count of 100000 makes one page large enough that the new user appears on it however
        // many active users already exist.
        listed(mvc, "/api/users/activeusers?start=0&count=100000", id);
        int total = json(mvc.perform(get("/api/users/totalactiveusers")).andExpect(status().isOk()).andReturn())
                .get("content").asInt();
        assertTrue(total >= 2);
        // The password given at creation has to work for login before any update.
        assertEquals(200, postJson(login, "/api/login", credentials(loginId, "first-secret")).getResponse().getStatus());

        // The update sends only firstName, the new password and colPassword; the lastName check
        // below shows that fields left out keep their stored values.
        MvcResult updated = putJson(mvc, "/api/users/" + id,
                "{\"firstName\":\"Augusta\",\"changePassword\":\"second-secret\",\"colPassword\":\"calendar-secret\"}");
        // The response body is the assertion message, so a failed update shows the server's
        // reason.
        assertEquals(updated.getResponse().getContentAsString(), 200, updated.getResponse().getStatus());
        JsonNode user = item(mvc, "/api/users", id);
        assertEquals("Augusta", user.get("firstName").asText());
        // colPassword is stored, as the service lookup shows, but it is left out of the API
        // representation.
        assertFalse(user.has("colPassword"));
        assertEquals("calendar-secret", userService.getUserById(id).getColPassword());
        assertEquals("Lovelace", user.get("lastName").asText());
        assertEquals(200, postJson(login, "/api/login", credentials(loginId, "second-secret")).getResponse().getStatus());
        // The address is invalid, so the whole update has to be rejected: the two checks after it
        // show that neither the new first name nor "third-secret" was applied.
        assertRefused(putJson(mvc, "/api/users/" + id,
                "{\"firstName\":\"Refused\",\"email\":\"not an address\",\"changePassword\":\"third-secret\"}"), "email");
        assertEquals("Augusta", item(mvc, "/api/users", id).get("firstName").asText());
        assertEquals(200, postJson(login, "/api/login", credentials(loginId, "second-secret")).getResponse().getStatus());

        // deletedAndGone is given a body with a different, freshly made login id, so it cannot
        // collide with the user just deleted.
        deletedAndGone(mvc, "/api/users", id, userJson(unique("x").replace(' ', '-'), "x"));
    }

    @Test
    public void userRoleRoundTrip() throws Exception {
        MockMvc mvc = behindLicence(UserRoleApiController.class);
        int userId = createUser(behindLicence(UserApiController.class), unique("tech").replace(' ', '-'));

        // A user-role without a user is refused, and the refusal names "user".
        assertRefused(postJson(mvc, "/api/user-roles", "{\"role\":" + Role.ROLE_TECHNICIAN_ID + "}"), "user");
        int id = created(postJson(mvc, "/api/user-roles",
                "{\"user\":" + userId + ",\"role\":" + Role.ROLE_TECHNICIAN_ID + "}"), "/api/user-roles");
        JsonNode userRole = item(mvc, "/api/user-roles", id);
        assertEquals(userId, userRole.get("user").get("id").asInt());
        assertEquals(Role.ROLE_TECHNICIAN_ID.intValue(), userRole.get("role").get("id").asInt());
        listed(mvc, "/api/user-roles", id);

        // The update moves the role from technician to manager, and the read after it confirms the
        // change was stored.
        assertEquals(200, putJson(mvc, "/api/user-roles/" + id,
                "{\"user\":" + userId + ",\"role\":" + Role.ROLE_MANAGER_ID + "}").getResponse().getStatus());
        assertEquals(Role.ROLE_MANAGER_ID.intValue(), item(mvc, "/api/user-roles", id).get("role").get("id").asInt());
        deletedAndGone(mvc, "/api/user-roles", id, "{\"user\":" + userId + ",\"role\":" + Role.ROLE_TECHNICIAN_ID + "}");
    }

    @Test
    public void userRoleGroupRoundTripAndTicketPoolKept() throws Exception {
        MockMvc mvc = behindLicence(UserRoleGroupApiController.class);
        int userId = createUser(behindLicence(UserApiController.class), unique("tech").replace(' ', '-'));
        // A user-role-group is built from a user-role, so a technician role is attached to the new
        // user first.
        int userRoleId = created(postJson(behindLicence(UserRoleApiController.class), "/api/user-roles",
                "{\"user\":" + userId + ",\"role\":" + Role.ROLE_TECHNICIAN_ID + "}"), "/api/user-roles");
        Group group = new Group();
        group.setName(unique("Group"));
        // The group is saved through the service so that its id is assigned before it is used in
        // the request bodies.
        groupService.saveGroup(group);

        assertRefused(postJson(mvc, "/api/user-role-groups", "{\"userRole\":" + userRoleId + "}"), "group");
        String body = "{\"group\":" + group.getId() + ",\"userRole\":" + userRoleId + "}";
        int id = created(postJson(mvc, "/api/user-role-groups", body), "/api/user-role-groups");
        JsonNode userRoleGroup = item(mvc, "/api/user-role-groups", id);
        assertEquals(group.getId().intValue(), userRoleGroup.get("group").get("id").asInt());
        assertEquals(userRoleId, userRoleGroup.get("userRole").get("id").asInt());
        listed(mvc, "/api/user-role-groups", id);
        // A new user-role-group has an empty assignment list, and an id of 0 gives 404.
        assertEquals(0, json(mvc.perform(get("/api/user-role-groups/" + id + "/assignments"))
                .andExpect(status().isOk()).andReturn()).get("content").size());
        mvc.perform(get("/api/user-role-groups/0/assignments")).andExpect(status().isNotFound());
        // Re-sending the unchanged body has to be accepted.
        assertEquals(200, putJson(mvc, "/api/user-role-groups/" + id, body).getResponse().getStatus());

        // Saving the group also makes a ticket-pool user-role-group that is found by group id.
        // Deleting it must fail with 400 and that exact message, and the item read afterwards
        // shows it still exists.
        int ticketPoolId = userRoleGroupService.getTicketPoolByGroupId(group.getId()).getId();
        MvcResult refused = mvc.perform(delete("/api/user-role-groups/" + ticketPoolId)).andReturn();
        assertEquals(400, refused.getResponse().getStatus());
        assertEquals("Deleting Ticket Pool is not allowed", json(refused).get("error").asText());
        item(mvc, "/api/user-role-groups", ticketPoolId);

        deletedAndGone(mvc, "/api/user-role-groups", id, body);
    }

    @Test
    public void roles() throws Exception {
        MockMvc mvc = behindLicence(RoleApiController.class);
        // The role list includes the technician id, the name is read back by that id, and id 0 is
        // not found.
        listed(mvc, "/api/roles", Role.ROLE_TECHNICIAN_ID);
        assertEquals("ROLE_TECHNICIAN", item(mvc, "/api/roles", Role.ROLE_TECHNICIAN_ID).get("name").asText());
        mvc.perform(get("/api/roles/0")).andExpect(status().isNotFound());
    }
}

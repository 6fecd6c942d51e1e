/*
 * Sets up, through services, a group, a location, a technician user holding the technician role in
 * that group, and a category of that group, then drives the assignments API against them. The
 * create, read and list calls reference related rows by bare ids, and the filtered list must match
 * on both group and location. The for-current-user store is refused until the API login has signed
 * a caller in, and then offers an empty entry, a ticket-pool entry and the technician's
 * user-role-group, which it also selects. The round trip ends with two updates and the deletion
 * checks.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.service.CategoryService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LocationService;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.service.UserRoleService;
import net.belsavia.ehelpdesk.web.api.AbstractApiTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;

public class AssignmentApiTest extends AbstractApiTest {

    @Autowired
    private CategoryService categoryService;
    @Autowired
    private GroupService groupService;
    @Autowired
    private LocationService locationService;
    @Autowired
    private RoleService roleService;
    @Autowired
    private UserRoleService userRoleService;
    @Autowired
    private UserRoleGroupService userRoleGroupService;

    @Test
    public void assignmentRoundTripFilteredAndForCurrentUser() throws Exception {
        Group group = new Group();
        group.setName(unique("Group"));
        groupService.saveGroup(group);
        Location location = new Location();
        location.setName(unique("Location"));
        locationService.saveLocation(location);
        User tech = new User();
        tech.setFirstName("Tess");
        tech.setLastName(unique("Tech"));
        // Spaces from unique() are replaced so the login id and the e-mail derived from it hold
        // none, e.g. "tess-8123456".
        tech.setLoginId(unique("tess").replace(' ', '-'));
        tech.setEmail(tech.getLoginId() + "@example.com");
        userService.saveUser(tech);
        UserRole userRole = new UserRole();
        userRole.setUser(tech);
        // The technician role is what makes this user-role-group an entry the assignment store can
        // offer.
        userRole.setRole(roleService.getRoleById(Role.ROLE_TECHNICIAN_ID));
        userRoleService.save(userRole);
        UserRoleGroup userRoleGroup = new UserRoleGroup();
        userRoleGroup.setUserRole(userRole);
        userRoleGroup.setGroup(group);
        userRoleGroupService.saveUserRoleGroup(userRoleGroup);

        Category category = new Category();
        category.setName(unique("Category"));
        category.setGroup(group);
        categoryService.saveCategory(category);

        MockMvc mvc = behindLicence(AssignmentApiController.class);
        // Each of the two references is required on its own: a body with only group is refused on
        // userRoleGroup, one with only userRoleGroup is refused on group.
        assertRefused(postJson(mvc, "/api/assignments", "{\"group\":" + group.getId() + "}"), "userRoleGroup");
        assertRefused(postJson(mvc, "/api/assignments", "{\"userRoleGroup\":" + userRoleGroup.getId() + "}"), "group");
        // This body is kept for deletedAndGone, where the PUT on the deleted id must answer 404.
        String body = "{\"userRoleGroup\":" + userRoleGroup.getId() + ",\"group\":" + group.getId()
                + ",\"location\":" + location.getId() + "}";
        int id = created(postJson(mvc, "/api/assignments", body), "/api/assignments");
        JsonNode assignment = item(mvc, "/api/assignments", id);
        assertEquals(userRoleGroup.getId().intValue(), assignment.get("userRoleGroup").get("id").asInt());
        assertEquals(location.getId().intValue(), assignment.get("location").get("id").asInt());
        listed(mvc, "/api/assignments", id);
        listed(mvc, "/api/assignments/filtered?groupId=" + group.getId() + "&locationId=" + location.getId(), id);
        // The same group with a freshly made location that has no assignment must give an empty
        // content list.
        assertEquals(0, json(mvc.perform(get("/api/assignments/filtered?groupId=" + group.getId()
                + "&locationId=" + locationOther().getId())).andExpect(status().isOk()).andReturn()).get("content").size());

        // Without the API login below nobody is signed in, and the store answers 400.
        assertEquals(400, mvc.perform(get("/api/assignments/for-current-user?locationId=" + location.getId()
                + "&groupId=" + group.getId())).andReturn().getResponse().getStatus());
        // A successful login leaves the admin signed in on this thread; clearSignIn removes it
        // after the test.
        assertEquals(200, postJson(behindLicence(AuthenticationApiController.class), "/api/login",
                "{\"userName\":\"admin\",\"password\":\"admin\"}").getResponse().getStatus());
        // With incEmpty=true the store begins with an entry whose id is the empty string, then a
        // ticket-pool entry, then the technician's user-role-group, which is also reported as
        // selected.
        JSONObject store = new JSONObject(mvc.perform(get("/api/assignments/for-current-user?locationId="
                + location.getId() + "&groupId=" + group.getId() + "&incEmpty=true"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
        JSONArray offered = store.getJSONArray("items");
        assertEquals("", offered.getJSONObject(0).get("id"));
        assertTrue(offered.getJSONObject(1).getBoolean("ticketPool"));
        assertEquals(userRoleGroup.getId().intValue(), offered.getJSONObject(2).getInt("id"));
        assertEquals(userRoleGroup.getId().intValue(), store.getInt("selected"));

        // The update that also carries the category is expected to be refused, with the error
        // named on group.
        assertRefused(putJson(mvc, "/api/assignments/" + id, "{\"userRoleGroup\":" + userRoleGroup.getId()
                + ",\"group\":" + group.getId() + ",\"location\":" + location.getId() + ",\"category\":" + category.getId() + "}"), "group");
        // A PUT without location is accepted and the item's location then reads as null, so a PUT
        // replaces the fields rather than merging them.
        assertEquals(200, putJson(mvc, "/api/assignments/" + id, "{\"userRoleGroup\":" + userRoleGroup.getId()
                + ",\"group\":" + group.getId() + "}").getResponse().getStatus());
        assertTrue(item(mvc, "/api/assignments", id).get("location").isNull());
        deletedAndGone(mvc, "/api/assignments", id, body);
    }

    /**
     * Creates a location with a unique name and no assignments, used only for the filter that must
     * match nothing.
     */
    private Location locationOther() {
        Location location = new Location();
        location.setName(unique("Location"));
        locationService.saveLocation(location);
        return location;
    }
}

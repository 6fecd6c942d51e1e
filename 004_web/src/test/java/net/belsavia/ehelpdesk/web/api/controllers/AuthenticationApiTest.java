/*
 * Drives the API login and what its token allows. A correct login returns a token of three
 * dot-separated parts and the admin's user info with the admin role, while a wrong password lets
 * BadCredentialsException escape the controller. The token is then sent as a Bearer header through
 * the security filter chain: it lets a request reach the user controller, while no token or an
 * altered one is sent to the login page, and the full application context still sends the caller
 * to licensing. Password recovery is checked for an unknown e-mail and, when no mail server is set
 * up, for the mail error.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.web.api.AbstractApiTest;

import org.junit.Assume;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.util.NestedServletException;

public class AuthenticationApiTest extends AbstractApiTest {

    private static final String ADMIN_CREDENTIALS = "{\"userName\":\"admin\",\"password\":\"admin\"}";

    @Autowired
    private MailService mailService;

    @Test
    public void loginGivesTokenAndUserInfo() throws Exception {
        MockMvc mvc = behindLicence(AuthenticationApiController.class);
        MvcResult result = postJson(mvc, "/api/login", ADMIN_CREDENTIALS);
        assertEquals(result.getResponse().getContentAsString(), 200, result.getResponse().getStatus());
        JsonNode holder = json(result);
        // Three parts separated by dots, the header.payload.signature shape of a JWT.
        assertEquals(3, holder.get("token").asText().split("\\.").length);
        assertEquals(User.ADMIN_ID.intValue(), holder.get("userInfo").get("user").get("id").asInt());
        boolean admin = false;
        for (JsonNode role : holder.get("userInfo").get("roles")) {
            // The admin role only has to be one of the roles listed, in any position.
            admin |= role.get("role").get("id").asInt() == Role.ROLE_ADMIN_ID;
        }
        assertTrue(admin);

        // The failure is not turned into an error status: MockMvc wraps the exception the
        // controller lets out in NestedServletException, whose cause must be
        // BadCredentialsException.
        try {
            postJson(mvc, "/api/login", "{\"userName\":\"admin\",\"password\":\"wrong\"}");
            fail("a wrong password must not sign in");
        } catch (NestedServletException e) {
            assertTrue(e.getCause() instanceof BadCredentialsException);
        }
    }

    @Test
    public void tokenSignsApiCallsIn() throws Exception {
        String token = json(postJson(behindLicence(AuthenticationApiController.class), "/api/login", ADMIN_CREDENTIALS))
                .get("token").asText();
        // The login also signed the admin in on this thread; clearing it leaves the Bearer token
        // as the only way the next requests can authenticate.
        clearSignIn();

        // A standalone controller behind the session filter and springSecurityFilterChain, so the
        // Authorization header is handled by the security filters before the controller runs.
        MockMvc toController = MockMvcBuilders.standaloneSetup(wac.getBean(UserApiController.class))
                .addFilters(openSessionInView(), springSecurityFilterChain).build();
        toController.perform(get("/api/users/" + User.ADMIN_ID).header("Authorization", "Bearer " + token))
                .andExpect(status().isOk());
        // No token and a token with one character appended are both sent to the login page, so an
        // altered token counts as none.
        toController.perform(get("/api/users/" + User.ADMIN_ID))
                .andExpect(redirectedUrl("http://localhost/login.glml"));
        toController.perform(get("/api/users/" + User.ADMIN_ID).header("Authorization", "Bearer " + token + "x"))
                .andExpect(redirectedUrl("http://localhost/login.glml"));

        // Through the full web application context the request meets the licence check, which
        // redirects to the licensing page although the token is valid.
        MockMvc secured = MockMvcBuilders.webAppContextSetup(wac).addFilters(springSecurityFilterChain).build();
        secured.perform(get("/api/users").header("Authorization", "Bearer " + token))
                .andExpect(redirectedUrl("/config/licensing/licensing.glml"));
    }

    @Test
    public void passwordRecovery() throws Exception {
        MockMvc mvc = behindLicence(AuthenticationApiController.class);
        // An e-mail no user has gives 404 with the message as a JSON string, quotes included.
        MvcResult unknown = postJson(mvc, "/api/passwordrecovery", "{\"email\":\"" + unique("nobody").replace(' ', '-') + "@example.com\"}");
        assertEquals(404, unknown.getResponse().getStatus());
        assertEquals("\"User name not found.\"", unknown.getResponse().getContentAsString());

        User user = new User();
        user.setFirstName("Rita");
        user.setLastName("Recover");
        user.setLoginId(unique("rita").replace(' ', '-'));
        user.setEmail(user.getLoginId() + "@example.com");
        userService.saveUser(user);

        // The mail part runs only when mailService.init() reports false; otherwise the test is
        // skipped here rather than failed.
        Assume.assumeFalse("an outgoing mail server is configured", mailService.init());
        MvcResult noServer = postJson(mvc, "/api/passwordrecovery", "{\"email\":\"" + user.getEmail() + "\"}");
        assertEquals(500, noServer.getResponse().getStatus());
        assertEquals("\"Error sending reset password mail.Please try again.\"", noServer.getResponse().getContentAsString());
    }
}

/*
 * Covers sign-in, sign-out and the redirect to the login page. The secured helper builds a MockMvc
 * with springSecurityFilterChain added, and the sign-in and page-access checks run through it
 * because the login URL and the sign-in redirect come from that chain. Sign-out is sent through
 * the base class's mockMvc, using the session that the sign-in produced.
 */
package net.belsavia.ehelpdesk.web.controllers;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import javax.servlet.http.HttpSession;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.web.AbstractWebTest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

public class SignInTest extends AbstractWebTest {

    /**
     * Builds a new MockMvc from the web application context on every call, with the security
     * filter chain in front of the dispatcher.
     */
    private MockMvc secured() {
        return MockMvcBuilders.webAppContextSetup(wac).addFilters(springSecurityFilterChain).build();
    }

    @Test
    public void adminSignsInAndOut() throws Exception {
        // Login id Admin with its password is expected to redirect to the root and leave the admin
        // User in the session under the key User.
        MvcResult result = secured().perform(post("/j_spring_security_check")
                .param("j_username", "Admin").param("j_password", "admin"))
                .andExpect(redirectedUrl("/")).andReturn();
        // The session created during sign-in is kept so that the logout request below acts on the
        // same signed-in state.
        HttpSession session = result.getRequest().getSession();
        assertEquals(User.ADMIN_ID, ((User) session.getAttribute("User")).getId());

        // The logout page is expected to hand on to /logout by redirect.
        mockMvc.perform(get("/logout.glml").session((MockHttpSession) session))
                .andExpect(redirectedUrl("/logout"));
    }

    @Test
    public void wrongPasswordGoesBackToLogin() throws Exception {
        // A wrong password is expected to send the browser back to the login page with
        // login_error=1.
        secured().perform(post("/j_spring_security_check")
                .param("j_username", "admin").param("j_password", "wrong"))
                .andExpect(redirectedUrl("/login.glml?login_error=1"));
    }

    @Test
    public void pagesNeedASignIn() throws Exception {
        // Without a session, the filter chain is expected to answer a page request with an
        // absolute redirect to the login page.
        secured().perform(get("/sla")).andExpect(status().is3xxRedirection())
                .andExpect(redirectedUrl("http://localhost/login.glml"));
    }
}

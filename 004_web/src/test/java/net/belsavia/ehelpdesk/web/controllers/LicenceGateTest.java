/*
 * Checks the licence gate in front of the web pages through MockMvc. A request for a checked page
 * is expected to redirect to the licensing page when it comes from the session built by
 * adminSession. The same request from a plain user's session is expected to fail with a
 * LicenseException. The login page is expected to pass, and the error-page test controller,
 * reached through behindLicence, is expected to serve its index view and a 503 status.
 */
package net.belsavia.ehelpdesk.web.controllers;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.web.AbstractWebTest;
import net.belsavia.ehelpdesk.web.controllers.test.ErrorPageTestController;
import net.belsavia.ehelpdesk.web.interceptors.LicenseException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.util.NestedServletException;

public class LicenceGateTest extends AbstractWebTest {

    @Test
    public void withoutLicenceAdminIsSentToLicensingAndOthersAreRefused() throws Exception {
        mockMvc.perform(get("/sla").session(adminSession()))
                .andExpect(redirectedUrl("/config/licensing/licensing.glml"));

        // A fresh session holding a default User stands for a signed-in user who is not the admin.
        MockHttpSession userSession = new MockHttpSession();
        userSession.setAttribute("User", new User());
        // MockMvc rethrows what the dispatcher throws, so the refusal arrives wrapped in a
        // NestedServletException and the LicenseException is read from its cause.
        try {
            mockMvc.perform(get("/sla").session(userSession));
            // Reached only if perform returns normally, which means the page was served without a
            // licence.
            fail("a checked page must be refused without a licence");
        } catch (NestedServletException e) {
            assertTrue(e.getCause() instanceof LicenseException);
        }
    }

    @Test
    public void exemptPagesPass() throws Exception {
        // No session is set, so the login page must forward to its JSP without a signed-in user.
        mockMvc.perform(get("/login.glml")).andExpect(forwardedUrl("/WEB-INF/jsp/login.jsp"));
    }

    @Test
    public void errorPageTestPages() throws Exception {
        // The bare path is expected to forward to the error index page, while the path ending in
        // 503 is expected to answer with status 503 instead of a rendered page.
        behindLicence(ErrorPageTestController.class).perform(get("/test/errorPageTest"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/test/errors/index.jsp"));
        behindLicence(ErrorPageTestController.class).perform(get("/test/errorPageTest/503"))
                .andExpect(status().isServiceUnavailable());
    }
}

package net.belsavia.ehelpdesk.web.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.util.HashMap;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.stubs.sso.KeyShieldServer;
import net.belsavia.ehelpdesk.web.AbstractWebTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

@ContextHierarchy(@ContextConfiguration(name = "root", inheritLocations = false, locations = {
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-db.xml",
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-dao.xml",
        "classpath:net/belsavia/ehelpdesk/service/appContext-service.xml",
        "classpath:net/belsavia/ehelpdesk/web/appContext-web.xml",
        "classpath:appContext-security3-keyshield.xml"}))
public class KeyShieldSignInTest extends AbstractWebTest {

    // Shared by the static hooks; its port is read back to build the server URL property.
    private static KeyShieldServer keyShieldServer;

    @BeforeClass
    public static void startKeyShieldServer() throws Exception {
        Map<String, String> users = new HashMap<String, String>();
        users.put("127.0.0.1", "admin");
        // Port 0 is passed and the bound port is read with getPort(); "test-key" goes to the
        // server here and to the application below as sso.keyshield.apiKey.
        keyShieldServer = new KeyShieldServer(0, "test-key", users);
        keyShieldServer.start();
        System.setProperty("sso.keyshield.serverUrl", "http://127.0.0.1:" + keyShieldServer.getPort());
        System.setProperty("sso.keyshield.apiKey", "test-key");
    }

    @AfterClass
    public static void stopKeyShieldServer() {
        keyShieldServer.stop();
        System.clearProperty("sso.keyshield.serverUrl");
        System.clearProperty("sso.keyshield.apiKey");
    }

    @Test
    public void signsInTheUserKeyShieldKnowsAtTheClientAddress() throws Exception {
        MockMvc secured = MockMvcBuilders.webAppContextSetup(wac).addFilters(springSecurityFilterChain).build();

        MvcResult result = secured.perform(get("/login.glml")).andExpect(redirectedUrl("/")).andReturn();
        assertEquals(User.ADMIN_ID, ((User) result.getRequest().getSession().getAttribute("User")).getId());

        result = secured.perform(get("/sla").with(new RequestPostProcessor() {
            public MockHttpServletRequest postProcessRequest(MockHttpServletRequest request) {
                request.setRemoteAddr("10.0.0.9");
                return request;
            }
        })).andExpect(redirectedUrl("http://localhost/login.glml")).andReturn();
        // The redirect to the login page shows the sign-in was refused, so no User may be stored.
        assertNull(result.getRequest().getSession().getAttribute("User"));
    }
}

/*
 * Checks CAS sign-in end to end against a local CAS server. The class-level setup starts that
 * server and publishes its login, logout and prefix URLs as sso.cas.* system properties, and the
 * teardown stops it and clears them. The single test requests a protected page and follows the
 * login redirect to the server by hand to get a service ticket. It then passes the ticket to the
 * application's CAS check URL in the same session, and finally checks that the ticket is refused
 * when replayed from a fresh session.
 */
package net.belsavia.ehelpdesk.web.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.net.HttpURLConnection;
import java.net.URL;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.stubs.sso.CasServer;
import net.belsavia.ehelpdesk.web.AbstractWebTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * The name "root" with inheritLocations = false replaces the inherited root context's locations,
 * so this class loads the CAS security configuration.
 */
@ContextHierarchy(@ContextConfiguration(name = "root", inheritLocations = false, locations = {
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-db.xml",
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-dao.xml",
        "classpath:net/belsavia/ehelpdesk/service/appContext-service.xml",
        "classpath:net/belsavia/ehelpdesk/web/appContext-web.xml",
        "classpath:appContext-security3-cas.xml"}))
public class CasSignInTest extends AbstractWebTest {

    // Shared by both static hooks and the test, which reads its port to build the expected login
    // URL.
    private static CasServer casServer;

    @BeforeClass
    public static void startCasServer() throws Exception {
        // Port 0 is passed and the bound port is read back with getPort(); the test later expects
        // the signed-in user to be the admin.
        casServer = new CasServer(0, "admin");
        casServer.start();
        String prefix = "http://127.0.0.1:" + casServer.getPort() + "/cas";
        System.setProperty("sso.cas.serverUrlPrefix", prefix);
        System.setProperty("sso.cas.serverLoginUrl", prefix + "/login");
        System.setProperty("sso.cas.serverLogoutUrl", prefix + "/logout");
        System.setProperty("sso.cas.ehdBaseUrl", "http://localhost");
    }

    @AfterClass
    public static void stopCasServer() {
        // Clearing the properties keeps later test classes from building a context with these CAS
        // settings.
        casServer.stop();
        System.clearProperty("sso.cas.serverUrlPrefix");
        System.clearProperty("sso.cas.serverLoginUrl");
        System.clearProperty("sso.cas.serverLogoutUrl");
        System.clearProperty("sso.cas.ehdBaseUrl");
    }

    @Test
    public void signsInThroughTheCasServer() throws Exception {
        // The security filter chain must be added, or /sla would be served without any redirect to
        // CAS.
        MockMvc secured = MockMvcBuilders.webAppContextSetup(wac).addFilters(springSecurityFilterChain).build();
        MockHttpSession session = new MockHttpSession();

        // The session is kept so the request to /sla saved here can be replayed after the ticket
        // check.
        String casLogin = secured.perform(get("/sla").session(session)).andReturn().getResponse().getRedirectedUrl();
        assertTrue(casLogin, casLogin.startsWith("http://127.0.0.1:" + casServer.getPort() + "/cas/login?service="));

        // The service URL is URL-encoded inside the login URL, so inserting %3Bjsessionid%3D1A2B
        // appends ;jsessionid=1A2B to its path, which the next assertion expects back unchanged
        // before ?ticket=ST-.
        String firstVisit = casLogin.replace("j_spring_cas_security_check", "j_spring_cas_security_check%3Bjsessionid%3D1A2B");
        HttpURLConnection connection = (HttpURLConnection) new URL(firstVisit).openConnection();
        connection.setInstanceFollowRedirects(false);
        String back = connection.getHeaderField("Location");
        assertTrue(back, back.startsWith("http://localhost/j_spring_cas_security_check;jsessionid=1A2B?ticket=ST-"));
        // Adding 7 skips the seven characters of "ticket=", so "...?ticket=ST-1" yields "ST-1".
        String ticket = back.substring(back.indexOf("ticket=") + 7);

        // Same session as the first request, so the app redirects to the saved /sla URL and stores
        // the User attribute.
        MvcResult result = secured.perform(get("/j_spring_cas_security_check").param("ticket", ticket).session(session))
                .andExpect(redirectedUrl("http://localhost/sla")).andReturn();
        assertEquals(User.ADMIN_ID, ((User) result.getRequest().getSession().getAttribute("User")).getId());

        // A fresh session replaying the used ticket must end at the login page with login_error=1.
        secured.perform(get("/j_spring_cas_security_check").param("ticket", ticket).session(new MockHttpSession()))
                .andExpect(redirectedUrl("/login.glml?login_error=1"));
    }
}

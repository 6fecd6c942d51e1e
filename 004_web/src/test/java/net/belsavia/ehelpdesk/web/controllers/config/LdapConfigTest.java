/*
 * Exercises the LDAP configuration pages against a DirectoryServer that is started once for the
 * class on a fixed port. The first test walks through validation, creation, update, a manual sync,
 * sign-in through the security filter chain and deletion, and its finally block removes the config
 * if the walk stops early. updateSyncAndSignIn depends on the id and edit address that the
 * creation step produces. The second test checks that saving the sync schedule changes the live
 * Quartz cron trigger.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import javax.servlet.http.HttpSession;

import net.belsavia.ehelpdesk.domain.LdapConfig;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.LdapConfigService;
import net.belsavia.ehelpdesk.service.jobs.LdapSyncJob;
import net.belsavia.ehelpdesk.stubs.localservers.DirectoryServer;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;
import net.belsavia.ehelpdesk.web.beans.ApplicationInitializer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import com.unboundid.ldap.sdk.LDAPConnection;

public class LdapConfigTest extends AbstractConfigServletTest {

    private static final int LDAP_PORT = 13389;

    /**
     * Shared by all tests in the class: started before the first test and stopped after the last.
     */
    private static DirectoryServer directoryServer;

    @Autowired
    private LdapConfigService ldapConfigService;
    @Autowired
    private LdapSyncJob ldapSyncJob;
    @Autowired
    private ApplicationInitializer applicationInitializer;
    @Autowired
    private Scheduler scheduler;

    @BeforeClass
    public static void startDirectoryServer() throws Exception {
        directoryServer = new DirectoryServer(LDAP_PORT);
        directoryServer.start();
    }

    @AfterClass
    public static void stopDirectoryServer() {
        directoryServer.stop();
    }

    @Test
    public void directoryUsersAreSyncedAndSignIn() throws Exception {
        MockMvc mvc = behindLicence(LdapConfigController.class);
        // An http URL fails ldap.validate.url, an empty usernameAttribute fails
        // global.fieldRequired, and the form view is shown again.
        mvc.perform(post("/ldaps").param("url", "http://127.0.0.1").param("usernameAttribute", ""))
                .andExpect(view().name("ldap/form"))
                .andExpect(model().attributeHasFieldErrorCode("ldapConfig", "url", "ldap.validate.url"))
                .andExpect(model().attributeHasFieldErrorCode("ldapConfig", "usernameAttribute", "global.fieldRequired"));

        String edit = mvc.perform(post("/ldaps").param("url", "ldap://127.0.0.1:" + LDAP_PORT)
                .param("base", DirectoryServer.BASE_DN).param("login", DirectoryServer.BIND_DN)
                .param("changePassword", DirectoryServer.BIND_PASSWORD).param("usernameAttribute", "cn")
                .param("baseSearchList", "ou=people"))
                .andExpect(status().is3xxRedirection()).andReturn().getResponse().getRedirectedUrl();
        // Stripping every non-digit leaves the id, e.g. "/config/ldaps/17/edit" gives "17"; the
        // next assertion confirms that the address had exactly that shape.
        int id = Integer.parseInt(edit.replaceAll("\\D", ""));
        try {
            assertEquals("/config/ldaps/" + id + "/edit", edit);
            updateSyncAndSignIn(mvc, id, edit);
        } finally {
            // This is null when updateSyncAndSignIn got as far as deleting the config itself.
            LdapConfig left = ldapConfigService.getById(id);
            if (left != null) {
                ldapConfigService.delete(left);
            }
        }
    }

    private void updateSyncAndSignIn(MockMvc mvc, int id, String edit) throws Exception {
        // The update form omits base, login and changePassword. Afterwards the count must be
        // unchanged and the password and base must still be the values set at creation, so an
        // update keeps the stored values for omitted fields.
        int count = ldapConfigService.getAll().size();
        mvc.perform(post("/ldaps/" + id).param("url", "ldap://127.0.0.1:" + LDAP_PORT)
                .param("usernameAttribute", "cn").param("filter", "objectClass=inetOrgPerson")
                .param("baseSearchList", "ou=people", "ou=groups").param("inclDnsToDelete", "ou=groups"))
                .andExpect(redirectedUrl(edit));
        assertEquals(count, ldapConfigService.getAll().size());
        LdapConfig stored = ldapConfigService.getById(id);
        assertEquals(DirectoryServer.BIND_PASSWORD, stored.getPassword());
        assertEquals(DirectoryServer.BASE_DN, stored.getBase());
        assertEquals("objectClass=inetOrgPerson", stored.getFilter());
        // Two base entries are sent and ou=groups is also listed in inclDnsToDelete, and only
        // ou=people is stored.
        assertEquals("[ou=people]", stored.getBaseSearchList().toString());
        mvc.perform(get("/ldaps")).andExpect(view().name("ldap/index")).andExpect(model().attributeExists("ldapConfigs"));

        String name = "ldap" + System.nanoTime();
        // Adds an inetOrgPerson entry with a unique cn directly in the directory, under ou=people,
        // the only search base left, and gives it a known password that is used for sign-in below.
        LDAPConnection connection = new LDAPConnection("127.0.0.1", LDAP_PORT, DirectoryServer.BIND_DN, DirectoryServer.BIND_PASSWORD);
        try {
            connection.add("cn=" + name + ",ou=people," + DirectoryServer.BASE_DN, new com.unboundid.ldap.sdk.Attribute[] {
                    new com.unboundid.ldap.sdk.Attribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson"),
                    new com.unboundid.ldap.sdk.Attribute("cn", name), new com.unboundid.ldap.sdk.Attribute("givenName", "Lee"),
                    new com.unboundid.ldap.sdk.Attribute("sn", "Directory"), new com.unboundid.ldap.sdk.Attribute("mail", name + "@ehelpdesk.local"),
                    new com.unboundid.ldap.sdk.Attribute("userPassword", name + "-pw")});
        } finally {
            connection.close();
        }

        // ldapInit runs before syncLdaps. The synced user is then found through the mail
        // attribute, with the cn as login id because usernameAttribute is cn, and with givenName
        // as the first name.
        applicationInitializer.ldapInit();
        ldapSyncJob.syncLdaps();
        User synced = userService.getUserByEmail(name + "@ehelpdesk.local");
        assertEquals(name, synced.getLoginId());
        assertEquals("Lee", synced.getFirstName());
        assertTrue(synced.getLdapDN().startsWith("cn=" + name));

        // Unlike behindLicence, this MockMvc sends requests through springSecurityFilterChain, so
        // the login posts are checked against the directory password: the wrong one redirects with
        // login_error=1, and the right one redirects to "/" with the synced User in the session.
        MockMvc secured = MockMvcBuilders.webAppContextSetup(wac).addFilters(springSecurityFilterChain).build();
        secured.perform(post("/j_spring_security_check").param("j_username", name).param("j_password", "wrong"))
                .andExpect(redirectedUrl("/login.glml?login_error=1"));
        HttpSession session = secured.perform(post("/j_spring_security_check")
                .param("j_username", name).param("j_password", name + "-pw"))
                .andExpect(redirectedUrl("/")).andReturn().getRequest().getSession();
        assertEquals(synced.getId(), ((User) session.getAttribute("User")).getId());

        // Deletion answers 200 rather than redirecting, and the config is gone afterwards, which
        // leaves the finally block nothing to delete.
        mvc.perform(post("/ldaps/delete/" + id)).andExpect(status().isOk());
        assertNull(ldapConfigService.getById(id));
    }

    @Test
    public void syncScheduleReschedulesTheTrigger() throws Exception {
        // Both controllers are registered because the test uses paths under /ldaps and under
        // /ldapSync.
        MockMvc mvc = behindLicence(LdapConfigController.class, LdapSyncJobController.class);
        mvc.perform(get("/ldaps/manageSync")).andExpect(view().name("ldap/syncjob"))
                .andExpect(model().attributeExists("ldapSync"));

        // A blank pattern is rejected with ldapSync.required.executionPattern and the form view is
        // shown again.
        mvc.perform(post("/ldapSync/update").param("enabled", "true").param("executionPattern", " "))
                .andExpect(view().name("ldap/syncjob"))
                .andExpect(model().attributeHasFieldErrorCode("ldapSync", "executionPattern", "ldapSync.required.executionPattern"));

        // The trigger is read back from the Quartz scheduler itself, so the assertions check the
        // live schedule rather than the stored settings.
        TriggerKey trigger = TriggerKey.triggerKey("ldapSyncCronTrigger", "DEFAULT");
        mvc.perform(post("/ldapSync/update").param("enabled", "true").param("executionPattern", "0 15 3 * * ?"))
                .andExpect(redirectedUrl("/config/ldaps"));
        assertEquals("0 15 3 * * ?", ((CronTrigger) scheduler.getTrigger(trigger)).getCronExpression());

        // Disabling keeps the trigger but gives it the fixed expression asserted next, not the
        // pattern sent with the form.
        mvc.perform(post("/ldapSync/update").param("enabled", "false").param("executionPattern", "0 15 3 * * ?"))
                .andExpect(redirectedUrl("/config/ldaps"));
        assertEquals("0 0 0 1 1 ? 2099", ((CronTrigger) scheduler.getTrigger(trigger)).getCronExpression());
    }
}

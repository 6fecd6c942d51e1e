/*
 * Checks SAML sign-in against a local identity provider. The test stores a new active SAML profile
 * whose metadata and keystore are saved as SSOConfigFile records, deactivating every other active
 * profile first. It then builds the SAML security context by hand as a child of the root context
 * and puts its filter chain in front of the web context. It fetches the service provider metadata,
 * follows the authentication request to the provider, extracts the SAMLResponse from the returned
 * form and posts it back, expecting a user with the asserted email and names. The finally block
 * closes the context, stops the server, clears the properties and leaves the profile inactive.
 */
package net.belsavia.ehelpdesk.web.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.Filter;

import net.belsavia.ehelpdesk.domain.SAMLProfile;
import net.belsavia.ehelpdesk.domain.SSOConfigFile;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.SAMLProfileService;
import net.belsavia.ehelpdesk.service.SSOConfigFileService;
import net.belsavia.ehelpdesk.stubs.sso.SamlIdpServer;
import net.belsavia.ehelpdesk.web.AbstractWebTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The SAML security context needs an active SAML profile with its keystore and the identity
 * provider's metadata, so it is loaded here over the root context once such a profile is stored.
 * The identity provider is the stand-in of stubs/sso-servers.
 */
public class SamlSignInTest extends AbstractWebTest {

    /**
     * Holds the keystore file that keytool writes; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Autowired
    private SAMLProfileService samlProfileService;

    @Autowired
    private SSOConfigFileService ssoConfigFileService;

    @Test
    public void signsInThePersonTheIdentityProviderAsserts() throws Exception {
        // nanoTime makes the email differ on every run, so the asserted user cannot be matched by
        // data left from earlier runs.
        String email = "saml-" + System.nanoTime() + "@example.test";
        // Port 0 is passed and the bound port is read with getPort(); the email and names passed
        // here are what the final assertions compare.
        SamlIdpServer idp = new SamlIdpServer(0, email, "Sam", "Lee");
        idp.start();
        SAMLProfile samlProfile = new SAMLProfile();
        samlProfile.setName("saml-" + System.nanoTime());
        samlProfile.setActive(true);
        samlProfile.setKeystoreAlias("sp");
        samlProfile.setKeystoreKeypass("secret1");
        // The profile refers to its stored metadata and keystore files by the ids storeFile
        // returns.
        samlProfile.setMetadataId(storeFile("idp.xml", idp.getMetadata().getBytes("UTF-8")));
        // The keystore is created with "secret1" as both store and key password, matching the
        // keypass set on the profile for the alias "sp".
        samlProfile.setKeystoreId(storeFile("sp.jks", newKeystore("sp", "secret1")));
        samlProfile.setKeystoreLocation("sp.jks");
        // After this loop and the save below, the new profile is the only active one the service
        // returns.
        for (SAMLProfile active : samlProfileService.getActiveSAMLProfiles()) {
            active.setActive(false);
            samlProfileService.saveSAMLProfile(active);
        }
        samlProfileService.saveSAMLProfile(samlProfile);
        // Set before saml.refresh() so they are present while the SAML context is built; the
        // metadata check below expects this entityId.
        System.setProperty("sso.saml.entityId", "urn:test:ehelpdesk");
        System.setProperty("sso.saml.entityBaseURL", "http://localhost");

        // The parent is the root context and the servlet context is shared, so the SAML beans can
        // reach the services, including the profile just saved.
        XmlWebApplicationContext saml = new XmlWebApplicationContext();
        saml.setParent(wac.getParent());
        saml.setServletContext(wac.getServletContext());
        saml.setConfigLocation("classpath:appContext-security3-saml.xml");
        try {
            saml.refresh();
            // Requests are served by the web context, but the authentication filters come from the
            // SAML context.
            MockMvc secured = MockMvcBuilders.webAppContextSetup(wac)
                    .addFilters(saml.getBean("springSecurityFilterChain", Filter.class)).build();
            String metadata = secured.perform(get("/saml/metadata")).andExpect(status().isOk())
                    .andReturn().getResponse().getContentAsString();
            assertTrue(metadata, metadata.contains("entityID=\"urn:test:ehelpdesk\""));

            MockHttpSession session = new MockHttpSession();
            // This session must also be used for the POST below so the app can redirect back to
            // the saved /sla request.
            String authnRequest = secured.perform(get("/sla").session(session)).andReturn().getResponse().getRedirectedUrl();
            assertTrue(authnRequest, authnRequest.startsWith("http://127.0.0.1:" + idp.getPort() + "/sso?SAMLRequest="));

            // The provider answers with an HTML form; with (?s) the pattern matches across lines
            // and reduces the whole page to the SAMLResponse value, or leaves it unchanged when no
            // such field exists.
            String form = read(new URL(authnRequest));
            String samlResponse = form.replaceAll("(?s).*name=\"SAMLResponse\" value=\"([^\"]*)\".*", "$1");
            MvcResult result = secured.perform(post("/saml/SSO").param("SAMLResponse", samlResponse).session(session))
                    .andExpect(redirectedUrl("http://localhost/sla")).andReturn();
            User user = (User) result.getRequest().getSession().getAttribute("User");
            assertEquals(email, user.getEmail());
            assertEquals("Sam", user.getFirstName());
            assertEquals("Lee", user.getLastName());
        } finally {
            saml.close();
            idp.stop();
            System.clearProperty("sso.saml.entityId");
            System.clearProperty("sso.saml.entityBaseURL");
            // Deactivating the profile keeps it out of the active profiles that later tests see.
            samlProfile.setActive(false);
            samlProfileService.saveSAMLProfile(samlProfile);
        }
    }

    /**
     * Reads the whole response body and decodes it as UTF-8; try-with-resources closes the stream.
     */
    private String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return new String(StreamUtils.copyToByteArray(in), "UTF-8");
        }
    }

    /**
     * Saves the bytes as an SSOConfigFile and returns the id read from it after the save, which
     * the profile keeps as its reference.
     */
    private Integer storeFile(String name, byte[] data) {
        SSOConfigFile file = new SSOConfigFile();
        file.setFileName(name);
        file.setFileData(data);
        ssoConfigFileService.save(file);
        return file.getId();
    }

    /**
     * Runs the JDK's keytool to write a 30-day RSA 2048 key pair into a JKS file in the temporary
     * folder, using one password for store and key, then returns the file's bytes.
     */
    private byte[] newKeystore(String alias, String password) throws Exception {
        File keystore = new File(folder.getRoot(), alias + ".jks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias, "-validity", "30",
                "-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", password, "-keypass", password)
                .inheritIO().start();
        // waitFor blocks until keytool exits; any exit code other than 0 fails the test before the
        // file is read.
        assertTrue(keytool.waitFor() == 0);
        return Files.readAllBytes(keystore.toPath());
    }
}

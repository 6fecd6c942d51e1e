/*
 * Drives the single sign-on settings controller through MockMvc against a throwaway web
 * application folder, so the properties file it writes can be read back. Each test gets a fresh
 * copy of the classpath conf/sso.properties and an admin session whose servlet context is rooted
 * at that folder. The tests cover switching the sign-on type and its keys, and creating, editing
 * and deleting a SAML profile with its uploaded files. They also cover the restart action, which
 * must post a reload to a local HTTP server playing the Tomcat manager.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

import net.belsavia.ehelpdesk.domain.SAMLProfile;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.SAMLProfileService;
import net.belsavia.ehelpdesk.service.SSOConfigFileService;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;

import org.apache.commons.codec.binary.Base64;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;

/** The settings are written to WEB-INF/classes/conf/sso.properties of a web application folder of the test's own. */
public class SSOConfigControllerTest extends AbstractConfigServletTest {

    /**
     * JUnit creates this folder before each test and removes it afterwards; the session's servlet
     * context is rooted at it.
     */
    @Rule
    public TemporaryFolder webapp = new TemporaryFolder();

    @Autowired
    private PropertiesService propertiesService;

    @Autowired
    private SAMLProfileService samlProfileService;

    @Autowired
    private SSOConfigFileService ssoConfigFileService;

    /**
     * The copy in webapp that the controller writes to; savedProperties reads it back.
     */
    private File ssoProperties;

    /**
     * Carries the admin user under the User attribute; every request in these tests sends it.
     */
    private MockHttpSession session;

    @Before
    public void setUpWebapp() throws IOException {
        // newFolder with several names creates the nested WEB-INF/classes/conf path in one call.
        ssoProperties = new File(webapp.newFolder("WEB-INF", "classes", "conf"), "sso.properties");
        // Files.copy throws if the target already exists, which can't happen inside a fresh
        // TemporaryFolder.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/sso.properties")) {
            Files.copy(in, ssoProperties.toPath());
        }
        // The file: base path together with a FileSystemResourceLoader makes the context's
        // resources resolve inside webapp, where the copied sso.properties lives.
        session = new MockHttpSession(new MockServletContext("file:" + webapp.getRoot().getAbsolutePath(), new FileSystemResourceLoader()));
        session.setAttribute("User", userService.getUserById(User.ADMIN_ID));
    }

    /**
     * Loads a new Properties object from disk on each call, so the checks see whatever the last
     * request wrote.
     */
    private Properties savedProperties() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(ssoProperties)) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    public void savesTypeAndKeys() throws Exception {
        MockMvc mvc = behindLicence(SSOConfigController.class);
        mvc.perform(get("/sso").session(session)).andExpect(forwardedUrl("/WEB-INF/jsp/config/sso/form.jsp"))
                .andExpect(model().attributeExists("ssoConfig", "samlProfiles"));

        // Sent as a multipart form even though no file is attached; the empty CAS and keyshield
        // fields are posted just as the form would post them.
        mvc.perform(fileUpload("/sso").session(session).param("ssoType", "saml")
                .param("casServerUrl", "").param("casServerLoginUrl", "").param("casServerLogoutUrl", "")
                .param("casEhdBaseUrl", "").param("keyshieldServerUrl", "").param("keyshieldApiKey", ""))
                .andExpect(redirectedUrl("/config/sso"));
        assertEquals("saml", savedProperties().getProperty("sso.type"));
        // Choosing saml also sets the samlEnabled property in the database, not only the type in
        // the file.
        assertEquals("true", propertiesService.getPropertiesValueByName("samlEnabled"));

        mvc.perform(fileUpload("/sso").session(session).param("ssoType", "cas")
                .param("casServerUrl", "http://cas.test/cas").param("casServerLoginUrl", "http://cas.test/cas/login")
                .param("casServerLogoutUrl", "http://cas.test/cas/logout").param("casEhdBaseUrl", "http://ehd.test")
                .param("keyshieldServerUrl", "http://ks.test").param("keyshieldApiKey", "k1"))
                .andExpect(redirectedUrl("/config/sso"));
        Properties saved = savedProperties();
        assertEquals("cas", saved.getProperty("sso.type"));
        assertEquals("http://cas.test/cas", saved.getProperty("sso.cas.serverUrlPrefix"));
        assertEquals("http://cas.test/cas/login", saved.getProperty("sso.cas.serverLoginUrl"));
        assertEquals("http://ehd.test", saved.getProperty("sso.cas.ehdBaseUrl"));
        assertEquals("k1", saved.getProperty("sso.keyshield.apiKey"));
        // Switching away from saml sets samlEnabled back to false.
        assertEquals("false", propertiesService.getPropertiesValueByName("samlEnabled"));
    }

    @Test
    public void samlProfileIsCreatedEditedAndDeleted() throws Exception {
        MockMvc mvc = behindLicence(SSOConfigController.class);
        String samlForm = "/WEB-INF/jsp/config/sso/samlForm.jsp";
        mvc.perform(get("/sso/saml/new").session(session)).andExpect(forwardedUrl(samlForm));

        String name = "idp-" + System.nanoTime();
        // Creating a profile forwards back to the form with the stored profile in the model, which
        // is how its ids are read here.
        SAMLProfile created = (SAMLProfile) mvc.perform(fileUpload("/sso/saml")
                .file(new MockMultipartFile("metadata", "idp.xml", "text/xml", "<md/>".getBytes()))
                .file(new MockMultipartFile("keystore", "sp.jks", "application/octet-stream", new byte[]{1, 2, 3}))
                .param("name", name).param("entityId", "urn:test:sp").param("entityBaseURL", "http://ehd.test")
                .session(session))
                .andExpect(forwardedUrl(samlForm)).andReturn().getModelAndView().getModel().get("samlProfile");
        assertNotNull(created.getId());
        assertEquals("idp.xml", created.getMetadataProvider());
        assertArrayEquals("<md/>".getBytes(), ssoConfigFileService.getById(created.getMetadataId()).getFileData());
        assertArrayEquals(new byte[]{1, 2, 3}, ssoConfigFileService.getById(created.getKeystoreId()).getFileData());
        // The profile's entityId is also written into the properties file.
        assertEquals("urn:test:sp", savedProperties().getProperty("sso.saml.entityId"));

        SAMLProfile edited = (SAMLProfile) mvc.perform(get("/sso/saml/" + created.getId() + "/edit").session(session))
                .andExpect(forwardedUrl(samlForm)).andReturn().getModelAndView().getModel().get("samlProfile");
        assertEquals(name, edited.getName());
        // The update is a PUT, which is set in a post-processor because fileUpload builds a POST.
        // The new metadata part replaces the stored file, while the empty keystore part leaves the
        // old keystore in place.
        mvc.perform(fileUpload("/sso/saml/" + created.getId())
                .file(new MockMultipartFile("metadata", "idp2.xml", "text/xml", "<md2/>".getBytes()))
                .file(new MockMultipartFile("keystore", new byte[0]))
                .param("name", name).param("entityId", "urn:test:sp2").session(session)
                .with(request -> {
                    request.setMethod("PUT");
                    return request;
                }))
                .andExpect(redirectedUrl("/config/sso/saml/" + created.getId() + "/edit"));
        SAMLProfile stored = samlProfileService.getSAMLProfileById(created.getId());
        assertEquals("urn:test:sp2", stored.getEntityId());
        assertEquals("idp2.xml", stored.getMetadataProvider());
        assertEquals(created.getKeystoreId(), stored.getKeystoreId());
        // The replaced metadata file no longer exists under its old id.
        assertNull(ssoConfigFileService.getById(created.getMetadataId()));

        mvc.perform(delete("/sso/saml/" + created.getId()).session(session)).andExpect(status().isOk());
        assertNull(samlProfileService.getSAMLProfileById(created.getId()));
    }

    @Test
    public void restartSavesTheTypeAndReloadsThroughTheTomcatManager() throws Exception {
        // Records the URI and Authorization header of each reload request that arrives with
        // credentials.
        List<String> reloads = new ArrayList<>();
        HttpServer manager = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        manager.createContext("/manager/text/reload", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // A request without credentials gets a 401 with a Basic challenge; the single entry
            // expected at the end shows that the controller then retried with the header.
            if (authorization == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Tomcat Manager Application\"");
                exchange.sendResponseHeaders(401, -1);
            } else {
                reloads.add(exchange.getRequestURI() + " " + authorization);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        manager.start();
        try {
            // A GET is refused with 405 and triggers no reload.
            behindLicence(SSOConfigController.class).perform(get("/sso/saml/restartserver/keyshield").session(session))
                    .andExpect(status().isMethodNotAllowed());
            assertEquals(Collections.emptyList(), reloads);
            // The controller builds the manager address from the request's local name and port, so
            // setting them points it at the local server.
            behindLicence(SSOConfigController.class).perform(post("/sso/saml/restartserver/keyshield").session(session)
                    .with(request -> {
                        request.setLocalName("127.0.0.1");
                        request.setLocalPort(manager.getAddress().getPort());
                        return request;
                    }))
                    .andExpect(status().isOk());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            manager.stop(0);
        }
        // Exactly one reload of path / with Basic credentials reached the manager.
        assertEquals(Collections.singletonList("/manager/text/reload?path=/ Basic "
                + Base64.encodeBase64String("ehdmanager:ehdmanager".getBytes())), reloads);
        // The type taken from the URL is saved to the file as well.
        assertEquals("keyshield", savedProperties().getProperty("sso.type"));
    }
}

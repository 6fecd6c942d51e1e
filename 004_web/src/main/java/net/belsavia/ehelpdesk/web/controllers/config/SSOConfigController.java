/*
 * Serves the admin pages for single sign-on settings: it reads and rewrites sso.properties,
 * manages stored SAML profiles with their uploaded metadata and keystore files, and can test a
 * profile or ask the container to reload the application. Settings go through getSSOConfigForm,
 * which reads the properties through the class loader, and updateProps, which writes them back
 * under WEB-INF/classes at the servlet context's real path and records samlEnabled through
 * PropertiesService. Saving or testing a profile first runs activateSAMLProfile, which deactivates
 * the other active profiles and copies the profile's entity id and base URL into the properties
 * file. The SAML test paths build their Spring SAML objects by hand on each request: key manager,
 * caching metadata manager, context provider, metadata generator and processing filter.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.belsavia.ehelpdesk.domain.SAMLProfile;
import net.belsavia.ehelpdesk.domain.SSOConfigFile;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.RoleServiceImpl;
import net.belsavia.ehelpdesk.service.SAMLProfileService;
import net.belsavia.ehelpdesk.service.SAMLUserDetailsServiceImpl;
import net.belsavia.ehelpdesk.service.SSOConfigFileService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.UserServiceImpl;
import net.belsavia.ehelpdesk.service.acl.PermissionService;
import net.belsavia.ehelpdesk.web.context.GLContextLoader;
import net.belsavia.ehelpdesk.web.security.AuthenticationSuccessHandler;
import net.belsavia.ehelpdesk.web.security.GLDaoAuthenticationProvider;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.parse.StaticBasicParserPool;
import org.opensaml.xml.parse.XMLParserException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.saml.SAMLAuthenticationProvider;
import org.springframework.security.saml.SAMLBootstrap;
import org.springframework.security.saml.SAMLEntryPoint;
import org.springframework.security.saml.SAMLProcessingFilter;
import org.springframework.security.saml.context.SAMLContextProviderImpl;
import org.springframework.security.saml.log.SAMLDefaultLogger;
import org.springframework.security.saml.metadata.CachingMetadataManager;
import org.springframework.security.saml.metadata.ExtendedMetadata;
import org.springframework.security.saml.metadata.MetadataGenerator;
import org.springframework.security.saml.metadata.MetadataGeneratorFilter;
import org.springframework.security.saml.processor.HTTPArtifactBinding;
import org.springframework.security.saml.processor.HTTPPAOS11Binding;
import org.springframework.security.saml.processor.HTTPPostBinding;
import org.springframework.security.saml.processor.HTTPRedirectDeflateBinding;
import org.springframework.security.saml.processor.SAMLBinding;
import org.springframework.security.saml.processor.SAMLProcessorImpl;
import org.springframework.security.saml.util.VelocityFactory;
import org.springframework.security.saml.websso.ArtifactResolutionProfileImpl;
import org.springframework.security.saml.websso.WebSSOProfileConsumerImpl;
import org.springframework.security.saml.websso.WebSSOProfileImpl;
import org.springframework.security.saml.websso.WebSSOProfileOptions;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * All handlers sit under /sso. ApplicationObjectSupport supplies getMessageSourceAccessor, which
 * testConfig uses to build its result messages.
 */
@Controller
@RequestMapping("/sso")
public class SSOConfigController extends ApplicationObjectSupport {
    /**
     * The logger is used only by loadProperties to report a resource that cannot be read.
     */
    private final Log log = LogFactory.getLog(getClass());

    /**
     * Records the samlEnabled flag in updateProps and is handed to the success handler built in
     * getSAMLProcessingFilter.
     */
    @Autowired
    private PropertiesService propertiesService;

    /**
     * Stores the uploaded metadata and keystore files that SAML profiles refer to by id, and feeds
     * them to the metadata provider and key manager.
     */
    @Autowired
    private SSOConfigFileService ssoConfigFileService;

    @Autowired
    private SAMLProfileService samlProfileService;

    /**
     * The services from userService through licenseService are not called by this controller
     * itself. They are only passed into the AuthenticationSuccessHandler that
     * getSAMLProcessingFilter creates with new.
     */
    @Autowired
    private UserService userService;

    @Autowired
    private RoleService roleService;

    @Autowired
    private GroupService groupService;

    @Autowired
    private PermissionService permissionService;

    @Autowired
    private UserRoleGroupService userRoleGroupService;

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private AuthenticationManager authenticationManager;

    /**
     * Backs the DAO authentication provider that is placed ahead of the SAML provider in
     * getSAMLProcessingFilter.
     */
    @Autowired
    private UserDetailsService userDetailsService;

    /**
     * GET /sso renders the settings form together with every stored SAML profile.
     */
    @RequestMapping(method = RequestMethod.GET)
    public String showForm(Model model, @RequestParam(value = "ssoType", required = false) String ssoType){
        SSOConfigForm ssoConfigForm = getSSOConfigForm();
        model.addAttribute("ssoConfig", ssoConfigForm);

        List<SAMLProfile> samlProfiles = samlProfileService.getAllSAMLProfiles();
        model.addAttribute("samlProfiles", samlProfiles);

        // ssoType is optional and is put in the model only when the request carries it, so the
        // view can tell an explicit selection from none.
        if(ssoType != null){
            model.addAttribute("ssoType", ssoType);
        }

        return "sso/form";
    }

    /**
     * Writes the submitted settings to disk and redirects. The flash text states that the running
     * application keeps its old settings until a restart.
     */
    @RequestMapping(method = RequestMethod.POST)
    public String saveForm(@ModelAttribute SSOConfigForm form,
                           BindingResult bindingResult,
                           MultipartHttpServletRequest request) throws Exception {
        updateProps(form, request);
        request.setAttribute("flash.success", "SSO Config saved successfully. Server restart required for changes to take effect");
        return "redirect:/config/sso";
    }

    /**
     * Builds the form from conf/sso.properties on the classpath. The CAS and keyshield keys have
     * no fallback and come back null when missing, while every SAML key falls back to a built-in
     * default.
     */
    private SSOConfigForm getSSOConfigForm(){
        Properties ssoProps = loadProperties("conf/sso.properties");
        SSOConfigForm form = new SSOConfigForm();
        form.setSsoType(ssoProps.getProperty("sso.type"));
        form.setCasServerUrl(ssoProps.getProperty("sso.cas.serverUrlPrefix"));
        form.setCasServerLoginUrl(ssoProps.getProperty("sso.cas.serverLoginUrl"));
        form.setCasServerLogoutUrl(ssoProps.getProperty("sso.cas.serverLogoutUrl"));
        form.setCasEhdBaseUrl(ssoProps.getProperty("sso.cas.ehdBaseUrl"));
        form.setKeyshieldServerUrl(ssoProps.getProperty("sso.keyshield.serverUrl"));
        form.setKeyshieldApiKey(ssoProps.getProperty("sso.keyshield.apiKey"));

        // saml ssoConfig
        form.setSamlKeystoreLocation(ssoProps.getProperty("sso.saml.keystore.location", "classpath:security/samlKeystore.jks"));
        form.setSamlKeystoreAlias(ssoProps.getProperty("sso.saml.keystore.alias", "ehd_saml_keystore"));
        form.setSamlKeystoreKeypass(ssoProps.getProperty("sso.saml.keystore.keypass", "KEYSTORE_KEYPASS_PLACEHOLDER"));
        form.setSamlEntityId(ssoProps.getProperty("sso.saml.entityId", ""));
        form.setSamlEntityBaseURL(ssoProps.getProperty("sso.saml.entityBaseURL", ""));
        form.setEmailAddressFieldName(ssoProps.getProperty("sso.saml.emailAddressFieldName", ""));
        form.setFirstNameFieldName(ssoProps.getProperty("sso.saml.firstNameFieldName", ""));
        form.setLastNameFieldName(ssoProps.getProperty("sso.saml.lastNameFieldName", ""));
        return form;
    }

    /**
     * Loads the whole properties file, overwrites only the keys this form owns, and stores it
     * again, so keys that the form does not know survive the rewrite.
     */
    private void updateProps(SSOConfigForm ssoConfig, HttpServletRequest request) throws IOException {
        // update sso properties
        Properties prop = new Properties();
        // The file is found from the web application's real path on disk, not through the class
        // loader. Both point at conf/sso.properties under the classes folder.
        String path = request.getSession().getServletContext().getRealPath("");
        // Reading must finish before the output stream below is opened, because FileOutputStream
        // truncates the same file.
        try (FileInputStream in = new FileInputStream(path + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "conf/sso.properties")) {
            prop.load(in);
        }

        // These five CAS and two keyshield values are set with no null check. Properties is a
        // Hashtable and throws NullPointerException on a null value, so these fields must be
        // non-null.
        prop.setProperty("sso.type", ssoConfig.getSsoType());
        prop.setProperty("sso.cas.serverUrlPrefix", ssoConfig.getCasServerUrl());
        prop.setProperty("sso.cas.serverLoginUrl", ssoConfig.getCasServerLoginUrl());
        prop.setProperty("sso.cas.serverLogoutUrl", ssoConfig.getCasServerLogoutUrl());
        prop.setProperty("sso.cas.ehdBaseUrl", ssoConfig.getCasEhdBaseUrl());

        prop.setProperty("sso.keyshield.serverUrl", ssoConfig.getKeyshieldServerUrl());
        prop.setProperty("sso.keyshield.apiKey", ssoConfig.getKeyshieldApiKey());

        // saml properties
        if(ssoConfig.getSamlKeystoreLocation()!=null) prop.setProperty("sso.saml.keystore.location", ssoConfig.getSamlKeystoreLocation());
        if(ssoConfig.getSamlKeystoreAlias()!=null) prop.setProperty("sso.saml.keystore.alias", ssoConfig.getSamlKeystoreAlias());
        if(ssoConfig.getSamlKeystoreKeypass()!=null) prop.setProperty("sso.saml.keystore.keypass", ssoConfig.getSamlKeystoreKeypass());
        if(ssoConfig.getSamlEntityId()!=null) prop.setProperty("sso.saml.entityId", ssoConfig.getSamlEntityId());
        if(ssoConfig.getSamlEntityBaseURL()!=null) prop.setProperty("sso.saml.entityBaseURL", ssoConfig.getSamlEntityBaseURL());
        if(ssoConfig.getEmailAddressFieldName()!=null) prop.setProperty("sso.saml.emailAddressFieldName", ssoConfig.getEmailAddressFieldName());
        if(ssoConfig.getFirstNameFieldName()!=null) prop.setProperty("sso.saml.firstNameFieldName", ssoConfig.getFirstNameFieldName());
        if(ssoConfig.getLastNameFieldName()!=null) prop.setProperty("sso.saml.lastNameFieldName", ssoConfig.getLastNameFieldName());

        // flag saml support in the application properties
        if(ssoConfig.getSsoType().equalsIgnoreCase("saml")) {
            propertiesService.saveProperties("samlEnabled","true");
        } else {
            propertiesService.saveProperties("samlEnabled","false");
        }

        // The store call rewrites the file with a comment header. Properties output does not keep
        // the original key order or the comments that were in the file before.
        try (FileOutputStream out = new FileOutputStream(path + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "conf/sso.properties")) {
            prop.store(out, "SSO Config");
        }
    }

    /**
     * getResourceAsStream goes through the class loader of GLContextLoader. An IOException is
     * logged and rethrown unchecked, so callers never receive a partly loaded set.
     */
    private Properties loadProperties(String resource) {
        Properties props = new Properties();
        try {
            try (InputStream in = GLContextLoader.class.getClassLoader().getResourceAsStream(resource)) {
                props.load(in);
            }
            return props;
        } catch (IOException e) {
            log.error("error loading " + resource + ": " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts a new profile pre-filled from the keystore and attribute-name settings in
     * sso.properties. With an empty file the keystore location becomes
     * classpath:security/samlKeystore.jks and the alias ehd_saml_keystore.
     */
    @RequestMapping(method=RequestMethod.GET, value="/saml/new")
    public String saml(Model model) {

        SSOConfigForm ssoConfigForm = getSSOConfigForm();

        SAMLProfile samlProfile = new SAMLProfile();
        samlProfile.setKeystoreLocation(ssoConfigForm.getSamlKeystoreLocation());
        samlProfile.setKeystoreAlias(ssoConfigForm.getSamlKeystoreAlias());
        samlProfile.setKeystoreKeypass(ssoConfigForm.getSamlKeystoreKeypass());
        samlProfile.setEmailAddressFieldName(ssoConfigForm.getEmailAddressFieldName());
        samlProfile.setFirstNameFieldName(ssoConfigForm.getFirstNameFieldName());
        samlProfile.setLastNameFieldName(ssoConfigForm.getLastNameFieldName());
        model.addAttribute("samlProfile", samlProfile);
        return "sso/samlForm";
    }

    /**
     * Saves a new profile and shows the same form again with the saved object, instead of
     * redirecting.
     */
    @RequestMapping(method=RequestMethod.POST, value="/saml")
    public String saveSAMLProfileForm(Model model, @ModelAttribute SAMLProfile samlProfile, BindingResult bindingResult, MultipartHttpServletRequest request) throws Exception {
        updateSAMLProfile(samlProfile, request);
        model.addAttribute("samlProfile", samlProfile);
        return "sso/samlForm";
    }

    /**
     * Activation runs before the uploads, so sso.properties already holds this profile's entity id
     * and base URL by the time the profile row is saved.
     */
    private void updateSAMLProfile(SAMLProfile samlProfile, MultipartHttpServletRequest request) throws IOException {
        activateSAMLProfile(samlProfile, request);

        // The request must contain a "metadata" part. Only a non-empty upload replaces the stored
        // file, so an edit with no new file keeps the current metadataId.
        MultipartFile metadata = request.getFile("metadata");
        if(!metadata.isEmpty()) {
            SSOConfigFile metadataAttachment = new SSOConfigFile();
            metadataAttachment.setFileName(metadata.getOriginalFilename());
            metadataAttachment.setFileData(metadata.getBytes());
            // The old attachment is deleted before the new one is saved, so a profile points at
            // one stored metadata file at a time.
            if(samlProfile.getMetadataId() != null) ssoConfigFileService.delete(ssoConfigFileService.getById(samlProfile.getMetadataId()));
            ssoConfigFileService.save(metadataAttachment);
            // The id is read after save, so the profile references whatever id save leaves on the
            // attachment. The file name is kept as a display label in metadataProvider.
            samlProfile.setMetadataId(metadataAttachment.getId());
            samlProfile.setMetadataProvider(metadataAttachment.getFileName());
        }

        // The keystore upload follows the same rules as the metadata upload. The uploaded file
        // name replaces keystoreLocation, and that name is what edit later shows instead of the
        // default path.
        MultipartFile keystore = request.getFile("keystore");
        if(!keystore.isEmpty()) {
            SSOConfigFile keystoreAttachment = new SSOConfigFile();
            keystoreAttachment.setFileName(keystore.getOriginalFilename());
            keystoreAttachment.setFileData(keystore.getBytes());
            if(samlProfile.getKeystoreId() != null) ssoConfigFileService.delete(ssoConfigFileService.getById(samlProfile.getKeystoreId()));
            ssoConfigFileService.save(keystoreAttachment);
            samlProfile.setKeystoreId(keystoreAttachment.getId());
            samlProfile.setKeystoreLocation(keystoreAttachment.getFileName());
        }

        samlProfileService.saveSAMLProfile(samlProfile);
    }

    /**
     * Unsets the active flag on every active profile whose id differs from the given one. With a
     * new profile whose id is null, equals is false for every row, so all of them are deactivated.
     * This method does not set the given profile active itself.
     */
    public void activateSAMLProfile(SAMLProfile samlProfile, HttpServletRequest request) throws IOException {
        List<SAMLProfile> profiles = samlProfileService.getActiveSAMLProfiles();
        for(SAMLProfile profile: profiles) {
            if(!profile.getId().equals(samlProfile.getId())){
                profile.setActive(false);
                samlProfileService.saveSAMLProfile(profile);
            }
        }
        // The remaining form fields are reloaded from the current file, so the call to updateProps
        // rewrites them unchanged and swaps in only the entity id and base URL.
        SSOConfigForm ssoConfigForm = getSSOConfigForm();
        ssoConfigForm.setSamlEntityId(samlProfile.getEntityId());
        ssoConfigForm.setSamlEntityBaseURL(samlProfile.getEntityBaseURL());
        updateProps(ssoConfigForm, request);
    }

    /**
     * The id path segment arrives already resolved as a SAMLProfile. When no keystore was
     * uploaded, the form shows the configured keystore location from sso.properties instead of an
     * empty field.
     */
    @RequestMapping(method=RequestMethod.GET, value="/saml/{id}/edit")
    public String edit(Model model, @PathVariable("id") SAMLProfile samlProfile, HttpServletRequest request) {
        if(samlProfile.getKeystoreId() == null) {
            SSOConfigForm ssoConfigForm = getSSOConfigForm();
            samlProfile.setKeystoreLocation(ssoConfigForm.getSamlKeystoreLocation());
        }
        model.addAttribute("samlProfile", samlProfile);
        return "sso/samlForm";
    }

    /**
     * Runs the same save path as a POST and then redirects to the edit page of the same id.
     */
    @RequestMapping(method=RequestMethod.PUT, value="/saml/{samlProfile}")
    public String update(Model model, @ModelAttribute("samlProfile") SAMLProfile samlProfile, BindingResult bindingResult, MultipartHttpServletRequest request) throws IOException {
        updateSAMLProfile(samlProfile, request);
        return "redirect:/config/sso/saml/" + samlProfile.getId() + "/edit";
    }

    /**
     * Replies 200 when the service reports the profile deleted and 417 otherwise, with no body
     * either way.
     */
    @RequestMapping(method=RequestMethod.DELETE, value="/saml/{id}")
    public void delete(@PathVariable("id") SAMLProfile samlProfile, HttpServletResponse response) {
        boolean deleted = samlProfileService.deleteSAMLProfile(samlProfile);
        if (deleted) {
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        }
    }

    /**
     * First stores the chosen sso type, then asks the servlet container's manager text interface
     * to reload the application at the root path.
     */
    @RequestMapping(method=RequestMethod.POST, value="/saml/restartserver/{ssoType}")
    public void restartSAML(@PathVariable("ssoType") String ssoType, HttpServletRequest request, HttpServletResponse response) throws IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        SSOConfigForm ssoConfigForm = getSSOConfigForm();
        ssoConfigForm.setSsoType(ssoType);
        updateProps(ssoConfigForm, request);

        String baseUrl = request.getScheme() + "://" + request.getLocalName() + ":" + request.getLocalPort();
        String url = baseUrl + "/manager/text/reload?path=/";
        HttpGet httpReq = new HttpGet(url);
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        Properties tomcatProps = loadProperties("conf/tomcat.properties");
        // The manager user and password come from conf/tomcat.properties. AuthScope.ANY offers
        // them to any host and realm that challenges the request.
        credsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(tomcatProps.getProperty("tomcat.manager.user"), tomcatProps.getProperty("tomcat.manager.password")));

        System.out.println("Sending reload request:" + url);

        // The property must be present, because a missing key gives null and equals then throws.
        // Only the exact string "true" selects this branch.
        if(tomcatProps.getProperty("tomcat.server.selfsignedcert").equals("true")) {
            // These are JVM-wide system properties, so the trust store setting stays in force for
            // the rest of the process and not only for this request.
            System.setProperty("javax.net.ssl.trustStore", tomcatProps.getProperty("tomcat.server.keystoreFile"));
            System.setProperty("javax.net.ssl.trustStorePassword", tomcatProps.getProperty("tomcat.server.keystorePass"));
            SSLContextBuilder builder = new SSLContextBuilder();
            // TrustSelfSignedStrategy accepts certificate chains of length one on top of the
            // default trust. NoopHostnameVerifier skips matching the certificate name to the host,
            // which matters here because the URL uses the local name.
            builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
            SSLConnectionSocketFactory sslcsf = new SSLConnectionSocketFactory(builder.build(), NoopHostnameVerifier.INSTANCE);
            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainConnectionSocketFactory()).register("https", sslcsf).build();

            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
            cm.setMaxTotal(100);
            // The client and its pool live only for this one request. The response is closed at
            // once and its status is never read, so the handler replies 200 even when the reload
            // is refused.
            try (CloseableHttpClient httpclient = HttpClients.custom().setSSLSocketFactory(sslcsf).setConnectionManager(cm).setDefaultCredentialsProvider(credsProvider).build()) {

                httpclient.execute(httpReq).close();
            }
        } else {
            try (CloseableHttpClient httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build()) {
                httpClient.execute(httpReq).close();
            }
        }
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Builds a new processing filter on every call. Its processes URL matches the testSSO mapping,
     * so the filter acts on the POST that the identity provider sends back to that endpoint.
     */
    private SAMLProcessingFilter getSAMLProcessingFilter(SAMLContextProviderImpl samlContextProvider) throws XMLParserException {
        // Filter processing SAML messages
        SAMLProcessingFilter samlProcessingFilter = new SAMLProcessingFilter();
        samlProcessingFilter.setContextProvider(samlContextProvider);

        // Failure handler forwarding to the error page
        SimpleUrlAuthenticationFailureHandler failureHandler = new SimpleUrlAuthenticationFailureHandler();
        // With forward set, a failed login is shown through a server-side forward to /error.jsp,
        // with no redirect.
        failureHandler.setUseForward(true);
        failureHandler.setDefaultFailureUrl("/error.jsp");

        // services are set directly on the success handler
        AuthenticationSuccessHandler authenticationSuccessHandler = new AuthenticationSuccessHandler();
        authenticationSuccessHandler.setUserService(userService);
        authenticationSuccessHandler.setRoleService(roleService);
        authenticationSuccessHandler.setGroupService(groupService);
        authenticationSuccessHandler.setPermissionService(permissionService);
        authenticationSuccessHandler.setUserRoleGroupService(userRoleGroupService);
        authenticationSuccessHandler.setLicenseService(licenseService);
        authenticationSuccessHandler.setSamlProfileService(samlProfileService);
        authenticationSuccessHandler.setPropertiesService(propertiesService);

        samlProcessingFilter.setAuthenticationSuccessHandler(authenticationSuccessHandler);
        samlProcessingFilter.setAuthenticationFailureHandler(failureHandler);
        samlProcessingFilter.setFilterProcessesUrl("/config/sso/saml/test/SSO");

        // dao authentication provider with bcrypt password encoding
        GLDaoAuthenticationProvider daoAuthenticationProvider = new GLDaoAuthenticationProvider();
        BCryptPasswordEncoder bCryptPasswordEncoder = new BCryptPasswordEncoder();
        daoAuthenticationProvider.setbCryptPasswordEncoder(bCryptPasswordEncoder);
        daoAuthenticationProvider.setPasswordEncoder(bCryptPasswordEncoder);
        daoAuthenticationProvider.setUserDetailsService(userDetailsService);

        // Provider of default SAML authentication
        SAMLAuthenticationProvider samlAuthenticationProvider = new SAMLAuthenticationProvider();

        samlAuthenticationProvider.setConsumer(new WebSSOProfileConsumerImpl());
        samlAuthenticationProvider.setSamlLogger(new SAMLDefaultLogger());

        // add the daoAuthenticationProvider to the list along with the samlAuthenticationProvider
        List<AuthenticationProvider> providers = new ArrayList<AuthenticationProvider>();
        providers.add(daoAuthenticationProvider);
        providers.add(samlAuthenticationProvider);

        // ProviderManager tries the providers in list order and skips those that do not support
        // the token type. The DAO provider comes first and the SAML provider handles the SAML
        // credential.
        ProviderManager providerManager = new ProviderManager(providers);

        samlProcessingFilter.setAuthenticationManager(providerManager);

        SAMLProcessorImpl processor = new SAMLProcessorImpl(getBindings());
        samlProcessingFilter.setSAMLProcessor(processor);
        return samlProcessingFilter;
    }

    /**
     * Runs the metadata generator filter once on the given request so that the metadata manager
     * holds this service provider's own metadata, built from the profile's entity id and base URL,
     * before any SAML message is sent or read.
     */
    private void runMetadataGenerator(SAMLContextProviderImpl samlContextProvider, SAMLProfile samlProfile, CustomJKSKeyManager keyManager, CachingMetadataManager metadataManager, HttpServletRequest request, HttpServletResponse response, MockFilterChain filterChain) throws IOException, ServletException, XMLParserException {
        MetadataGenerator metadataGenerator = new MetadataGenerator();
        ExtendedMetadata extendedMetadata = new ExtendedMetadata();
        // IdP discovery is turned off, so the generated metadata does not advertise a discovery
        // endpoint.
        extendedMetadata.setIdpDiscoveryEnabled(false);
        metadataGenerator.setSamlWebSSOFilter(getSAMLProcessingFilter(samlContextProvider));
        metadataGenerator.setExtendedMetadata(extendedMetadata);
        metadataGenerator.setEntityId(samlProfile.getEntityId());
        metadataGenerator.setEntityBaseURL(samlProfile.getEntityBaseURL());
        metadataGenerator.setKeyManager(keyManager);
        MetadataGeneratorFilter metadataGeneratorFilter = new MetadataGeneratorFilter(metadataGenerator);
        metadataGeneratorFilter.setManager(metadataManager);
        metadataGeneratorFilter.doFilter(request, response, filterChain);
    }

    /**
     * Each parserPool() call builds and initializes its own pool, so every binding gets a separate
     * pool.
     */
    private Collection<SAMLBinding> getBindings() throws XMLParserException {
        Collection<SAMLBinding> bindings = new ArrayList<SAMLBinding>();

        HTTPRedirectDeflateBinding redirectBinding = new HTTPRedirectDeflateBinding(parserPool());
        bindings.add(redirectBinding);

        HTTPPostBinding postBinding = new HTTPPostBinding(parserPool(), VelocityFactory.getEngine());
        bindings.add(postBinding);

        // Artifact resolution needs its own SAML processor to make back-channel calls over
        // commons-httpclient. The PAOS binding created for that processor is also added to the
        // returned list.
        ArtifactResolutionProfileImpl artifactResolutionProfile = new ArtifactResolutionProfileImpl(new HttpClient(new MultiThreadedHttpConnectionManager()));
                HTTPPAOS11Binding binding = new HTTPPAOS11Binding(parserPool());
                artifactResolutionProfile.setProcessor(new SAMLProcessorImpl(binding));
                HTTPArtifactBinding artifactBinding = new HTTPArtifactBinding(parserPool(), VelocityFactory.getEngine(), artifactResolutionProfile);

        HTTPPAOS11Binding paosBinding = new HTTPPAOS11Binding(parserPool());
        // The list ends up with five entries in this order: redirect, POST, artifact, the artifact
        // resolver's PAOS binding, and a second PAOS binding.
        bindings.add(artifactBinding);
        bindings.add(binding);
        bindings.add(paosBinding);
        return bindings;
    }

    /**
     * Endpoint for the identity provider's response during a test login. Everything it needs is
     * rebuilt from the active profile and the stored files on each call.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/saml/test/SSO")
    public void testSSO(HttpServletRequest request, HttpServletResponse response) throws MetadataProviderException, IOException, XMLParserException, ServletException {

        // When no profile is active this is an empty SAMLProfile, so the metadata generator gets
        // null entity values.
        SAMLProfile samlProfile = getActiveSAMLProfile();

        // Key manager
        CustomJKSKeyManager keyManager = getKeymanager();

        // IDP Metadata configuration
        CachingMetadataManager metadataManager = new CachingMetadataManager(getMetadataProviderList());
        metadataManager.setKeyManager(keyManager);
        MockFilterChain filterChain = new MockFilterChain();

        SAMLContextProviderImpl samlContextProvider = new SAMLContextProviderImpl();
        samlContextProvider.setMetadata(metadataManager);
        samlContextProvider.setKeyManager(keyManager);
        // afterPropertiesSet is called by hand after the metadata and key manager are set, because
        // this object is not managed by the Spring container.
        samlContextProvider.afterPropertiesSet();

        // The generator runs before the processing filter so that local service provider metadata
        // exists when the SAML response is checked against it.
        runMetadataGenerator(samlContextProvider,samlProfile,keyManager,metadataManager,request,response,filterChain);
        SAMLProcessingFilter samlProcessingFilter = getSAMLProcessingFilter(samlContextProvider);
        samlProcessingFilter.doFilter(request, response, filterChain);

    }

    /**
     * Returns a one-element list whose provider reads metadata through the profile and file
     * services rather than from a URL or a file path.
     */
    private List<MetadataProvider> getMetadataProviderList() throws XMLParserException {
        List<MetadataProvider> providerList = new ArrayList<MetadataProvider>();
        SAMLMetadataProvider provider = new SAMLMetadataProvider();
        provider.setParserPool(parserPool());
        provider.setSamlProfileService(samlProfileService);
        provider.setSsoConfigFileService(ssoConfigFileService);
        providerList.add(provider);
        return providerList;
    }

    /**
     * init is called only after both services are set, because the key manager loads its keystore
     * through them.
     */
    private CustomJKSKeyManager getKeymanager() throws FileNotFoundException {
        CustomJKSKeyManager keyManager = new CustomJKSKeyManager();
        keyManager.setSsoConfigFileService(ssoConfigFileService);
        keyManager.setSamlProfileService(samlProfileService);
        keyManager.init();
        return keyManager;

    }

    /**
     * The loop returns the first active profile in service order, or a fresh empty profile when
     * the list is empty.
     */
    private SAMLProfile getActiveSAMLProfile() {
        SAMLProfile samlProfile = new SAMLProfile();
        List<SAMLProfile> samlProfiles = samlProfileService.getActiveSAMLProfiles();
        for(SAMLProfile saml: samlProfiles) {
            samlProfile = saml;
            break;
        }
        return samlProfile;
    }

    /**
     * Activates and saves the profile, then checks that an authentication request can be built
     * with it. The result goes into the model under testSuccess or testError, with a resolved
     * message as its value.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/saml/testconfig/{samlProfile}")
    public String testConfig(Model model, @ModelAttribute("samlProfile") SAMLProfile samlProfile,
                              HttpServletRequest request, HttpServletResponse response) throws MetadataProviderException, IOException, XMLParserException {
        activateSAMLProfile(samlProfile, request);
        // activateSAMLProfile only deactivates the other profiles, so this profile's own active
        // flag is set and saved here.
        samlProfile.setActive(true);
        samlProfileService.saveSAMLProfile(samlProfile);
        String msg = "";
        String msgType = "testSuccess";
        try {
            // Initialize OpenSAML Library
            SAMLBootstrap bootstrap = new SAMLBootstrap();
            // Initializes the OpenSAML library configuration so that the SAML objects built below
            // can be created.
            bootstrap.postProcessBeanFactory(null);

            //Create the SAMLUserDetailsServiceImpl
            SAMLUserDetailsServiceImpl samlUserDetailsService = new SAMLUserDetailsServiceImpl();
            UserServiceImpl userService = new UserServiceImpl();
            samlUserDetailsService.setUserService(userService);
            RoleServiceImpl roleService = new RoleServiceImpl();
            samlUserDetailsService.setRoleService(roleService);

            // Key manager
            CustomJKSKeyManager keyManager = getKeymanager();

            // IDP Metadata configuration
            CachingMetadataManager metadataManager = new CachingMetadataManager(getMetadataProviderList());
            metadataManager.setKeyManager(keyManager);

            SAMLContextProviderImpl samlContextProvider = new SAMLContextProviderImpl();
            samlContextProvider.setMetadata(metadataManager);
            samlContextProvider.setKeyManager(keyManager);
            samlContextProvider.afterPropertiesSet();

            MockFilterChain filterChain = new MockFilterChain();
            // The mock request stands in for a hit on localhost:8080 at the root, only so the
            // metadata generator filter has a request to run on.
            MockHttpServletRequest homeRequest = new MockHttpServletRequest();
            homeRequest.setServerName("localhost");
            homeRequest.setServerPort(8080);
            homeRequest.setRequestURI("/");
            MockHttpServletResponse mockResponse = new MockHttpServletResponse();

            runMetadataGenerator(samlContextProvider,samlProfile,keyManager,metadataManager,homeRequest,mockResponse,filterChain);

            //Instantiate the SAMLEntryPoint and set its properties
            SAMLEntryPoint samlEntryPoint = new SAMLEntryPoint();
            SAMLDefaultLogger samlLogger = new SAMLDefaultLogger();
            samlEntryPoint.setSamlLogger(samlLogger);
            samlEntryPoint.setMetadata(metadataManager);
            samlEntryPoint.setContextProvider(samlContextProvider);
            WebSSOProfileOptions webSSOProfileOptions = new WebSSOProfileOptions();
            // HTTP-POST is the default binding for the authentication request, and scoping is left
            // out of it.
            webSSOProfileOptions.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
            webSSOProfileOptions.setIncludeScoping(false);
            samlEntryPoint.setDefaultProfileOptions(webSSOProfileOptions);

            WebSSOProfileImpl webSSOProfile = new WebSSOProfileImpl();
            SAMLProcessorImpl processor = new SAMLProcessorImpl(getBindings());
            webSSOProfile.setProcessor(processor);
            samlEntryPoint.setWebSSOprofile(webSSOProfile);

            MockHttpServletRequest loginRequest = new MockHttpServletRequest();
            loginRequest.setServerName("localhost");
            loginRequest.setServerPort(8080);
            // The URI /saml/login is what the entry point matches before it starts the login. It
            // then writes the authentication request into mockResponse instead of sending anything
            // to a browser.
            loginRequest.setRequestURI("/saml/login");

            samlEntryPoint.doFilter(loginRequest, mockResponse, filterChain);
            // Reaching this line means metadata, keys and the request build all worked. The
            // message is filled with the profile's entity base URL.
            msg = getMessageSourceAccessor().getMessage("samlprofile.testSuccess", new Object[]{samlProfile.getEntityBaseURL()});

        } catch (Exception e) {
            msg = getMessageSourceAccessor().getMessage("samlprofile.testError", new Object[]{e.getMessage()});
            msgType = "testError";
        }
        model.addAttribute(msgType, msg);
        return "sso/samlForm";

    }

    /**
     * Each call returns a new, initialized pool. Deferred DOM node expansion is turned off for the
     * document builders it creates, and initialize must run before the pool can be used.
     */
    private StaticBasicParserPool parserPool() throws XMLParserException {
        StaticBasicParserPool pool = new StaticBasicParserPool();
        Map<String,Boolean> builderFeatures = new HashMap<String, Boolean>();
        builderFeatures.put("http://apache.org/xml/features/dom/defer-node-expansion", false);
        pool.setBuilderFeatures(builderFeatures);
        pool.initialize();
        return pool;
    }
}

/*
 * Customizes the Spring web application context before it is refreshed. It reads two classpath
 * property files to decide which extra XML bean definition files to add to the context's config
 * locations. It also writes a newly generated JWT signing configuration to
 * WEB-INF/classes/conf/token.properties in the deployed application. customizeContext is the
 * single entry point, and each private helper loads or writes one properties file. The security
 * XML is chosen after the optional zen10 files are added, so its list is rebuilt from the already
 * updated locations and keeps them.
 */
package net.belsavia.ehelpdesk.web.context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;

public class GLContextLoader extends ContextLoader {
    private Log log = LogFactory.getLog(getClass());

    @Override
    protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext applicationContext) {
        super.customizeContext(servletContext, applicationContext);

        // Read before the token file is written; the flag only decides which zen10 XML files are
        // added below.
        boolean zen10Enabled = isZen10Enabled();
        // Write/update jwt properties
        try {
            // Write api secret to token.properties file
            updateToken(servletContext);
        } catch (IOException e) {
            // A failure to write the token file is rethrown unchecked, so context setup stops
            // instead of going on without token.properties.
            throw new RuntimeException(e);
        }

        log.debug("zen10Enabled: " + zen10Enabled);
        if (zen10Enabled) {
            List<String> configList = new ArrayList<>(Arrays.asList(applicationContext.getConfigLocations()));
            configList.add("classpath:net/belsavia/ehelpdesk/common/appContext-zen10-db.xml");
            configList.add("classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-zen10-dao.xml");
            configList.add("classpath:net/belsavia/ehelpdesk/zen10/appContext-zen10-service.xml");
            applicationContext.setConfigLocations(configList.toArray(new String[configList.size()]));
        }

        // Load/Refresh security configuration
        List<String> configList = new ArrayList<>(Arrays.asList(applicationContext.getConfigLocations()));
        String ssoType = getSsoType();
        // A missing sso.type gives null, which isBlank treats the same as "none"; any value other
        // than the four listed stops startup with the exception below.
        if (StringUtils.isBlank(ssoType) || StringUtils.equals(ssoType, "none")) {
            configList.add("classpath:appContext-security3.xml");
        } else if (StringUtils.equals(ssoType, "cas")) {
            configList.add("classpath:appContext-security3-cas.xml");
        } else if (StringUtils.equals(ssoType, "keyshield")) {
            configList.add("classpath:appContext-security3-keyshield.xml");
        } else if (StringUtils.equals(ssoType, "saml")) {
            configList.add("classpath:appContext-security3-saml.xml");
        } else {
            throw new RuntimeException("unknown sso.type: " + ssoType);
        }
        applicationContext.setConfigLocations(configList.toArray(new String[configList.size()]));
        log.debug("application.configLocations: " + Arrays.toString(applicationContext.getConfigLocations()));
    }

    private void updateToken(ServletContext servletContext) throws IOException {
        Properties prop = new Properties();

        // random secret for signing tokens
        byte[] secretBytes = new byte[32];
        // The 32 random bytes become a 43-character URL-safe Base64 string without padding, and a
        // new secret is generated on every startup.
        new SecureRandom().nextBytes(secretBytes);
        String secret = Base64.encodeBase64URLSafeString(secretBytes);
        prop.setProperty("jwt.header", "Authorization");
        prop.setProperty("jwt.secret", secret);
        // Stored as the string "7200" (60 * 60 * 2).
        prop.setProperty("jwt.expiry", "" + (60 * 60 * 2));

        // Root path of the deployed web application; the token file under it is overwritten on
        // each start.
        String path = servletContext.getRealPath("");
        try (FileOutputStream out = new FileOutputStream(path
                + File.separator + "WEB-INF"
                + File.separator + "classes"
                + File.separator + "conf/token.properties")) {
            prop.store(out, "App Config");
        }
    }

    private String getSsoType() {
        Properties props = loadProperties("conf/sso.properties");
        return props.getProperty("sso.type");
    }

    private boolean isZen10Enabled() {
        log.debug("loading zen10config.properties");
        Properties props = loadProperties("conf/zen10config.properties");
        // A missing key defaults to false, and Boolean.valueOf gives true only for "true" in any
        // letter case.
        return Boolean.valueOf(props.getProperty("zen10.enabled", "false"));
    }

    private Properties loadProperties(String resource) {
        Properties props = new Properties();
        // The resource name is resolved relative to the classpath root, with no leading slash.
        try (InputStream in = GLContextLoader.class.getClassLoader().getResourceAsStream(resource)) {
            props.load(in);
        } catch (IOException e) {
            log.error("error loading cas.properties: " + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        return props;
    }
}

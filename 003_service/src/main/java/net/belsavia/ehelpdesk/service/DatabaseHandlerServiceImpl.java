/*
 * Reads and writes the JDBC connection settings kept in conf/jdbc.properties, and passes two
 * database maintenance jobs on to the DAOs. uploadJdbcProperties only parses text supplied by the
 * caller into a DatabaseConfig and touches no file. updateJdbcProperties finds the properties file
 * on the classpath through getJdbcPropertiesFile, loads it, overwrites the connection keys and
 * writes the whole file back. ticketCorrection looks up the initial status before it calls the
 * DAO, so it needs both DAO setters to have run first.
 */
package net.belsavia.ehelpdesk.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import net.belsavia.ehelpdesk.common.utils.GLPasswordCipher;
import net.belsavia.ehelpdesk.dao.DatabaseHandlerDao;
import net.belsavia.ehelpdesk.dao.StatusDao;
import net.belsavia.ehelpdesk.domain.DatabaseConfig;
import net.belsavia.ehelpdesk.domain.Status;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatabaseHandlerServiceImpl implements DatabaseHandlerService {

    private static final Log log = LogFactory.getLog(DatabaseHandlerServiceImpl.class);

    /**
     * A path relative to the classpath root, resolved by getJdbcPropertiesFile through the class
     * loader rather than against the working directory.
     */
    public static final String JDBC_PROPERTIES = "conf/jdbc.properties";
    public static final String JDBC_DRIVER_CLASS_NAME = "jdbc.driverClassName";
    public static final String JDBC_URL = "jdbc.url";
    public static final String JDBC_USERNAME = "jdbc.username";
    public static final String JDBC_PASSWORD = "jdbc.password";

    private DatabaseHandlerDao databaseHandlerDao;
    private StatusDao statusDao;

    public DatabaseConfig uploadJdbcProperties(String properties) throws IOException {
        Properties jdbcProperties = new Properties();
        // defaultString turns null input into empty text, so a null argument gives a
        // DatabaseConfig with all four fields null instead of a NullPointerException from
        // StringReader.
        jdbcProperties.load(new StringReader(StringUtils.defaultString(properties)));

        DatabaseConfig config = new DatabaseConfig();
        // trimToNull turns a blank driver or URL into null. Username and password are kept exactly
        // as given, surrounding whitespace included.
        config.setDriverClassName(StringUtils.trimToNull(jdbcProperties.getProperty(JDBC_DRIVER_CLASS_NAME)));
        config.setUrl(StringUtils.trimToNull(jdbcProperties.getProperty(JDBC_URL)));
        config.setUsername(jdbcProperties.getProperty(JDBC_USERNAME));
        config.setPassword(jdbcProperties.getProperty(JDBC_PASSWORD));
        return config;
    }

    public void updateJdbcProperties(DatabaseConfig config, String encryptKey) throws IOException {
        File file = getJdbcPropertiesFile();
        Properties jdbcProperties = new Properties();
        // The existing file is loaded first so that every key other than the ones set below
        // survives the rewrite. Properties.store does not keep the original key order or comments.
        try (InputStream in = new FileInputStream(file)) {
            jdbcProperties.load(in);
        }

        jdbcProperties.setProperty(JDBC_DRIVER_CLASS_NAME, StringUtils.defaultString(config.getDriverClassName()));
        jdbcProperties.setProperty(JDBC_URL, StringUtils.defaultString(config.getUrl()));
        jdbcProperties.setProperty(JDBC_USERNAME, StringUtils.defaultString(config.getUsername()));
        // With a blank encryptKey the password is stored in plain text under jdbc.password.
        // Otherwise the plain entry is removed and the password, encrypted by GLPasswordCipher, is
        // stored under the property name given by encryptKey.
        if (StringUtils.isBlank(encryptKey)) {
            jdbcProperties.setProperty(JDBC_PASSWORD, StringUtils.defaultString(config.getPassword()));
        } else {
            jdbcProperties.remove(JDBC_PASSWORD);
            jdbcProperties.setProperty(encryptKey, GLPasswordCipher.encryptPassword(StringUtils.defaultString(config.getPassword())));
        }

        // FileOutputStream truncates the file. Properties.store then writes the comment line and a
        // timestamp line above the entries.
        try (OutputStream out = new FileOutputStream(file)) {
            jdbcProperties.store(out, "Database Config");
        }
        log.info("updated " + file.getAbsolutePath());
    }

    public void ticketCorrection() {
        Status initialStatus = statusDao.getInitialStatus();
        // Without an initial status there is no id to hand to the DAO, so the correction is
        // skipped and only logged.
        if (initialStatus == null) {
            log.warn("no initial status, tickets without status are left unchanged");
            return;
        }
        databaseHandlerDao.ticketCorrection(initialStatus.getId());
    }

    public void databaseInit() {
        databaseHandlerDao.databaseInit();
    }

    private File getJdbcPropertiesFile() throws IOException {
        URL resource = getClass().getClassLoader().getResource(JDBC_PROPERTIES);
        // Only a plain file URL can be opened for writing. A missing resource, or one inside a
        // jar, ends in an IOException, so updateJdbcProperties fails before it changes anything.
        if (resource == null || !"file".equals(resource.getProtocol())) {
            throw new IOException(JDBC_PROPERTIES + " is not a file on the classpath: " + resource);
        }
        try {
            // toURI decodes escapes such as %20 in the path, which a File built from the URL's
            // path string would keep literally.
            return new File(resource.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public void setDatabaseHandlerDao(DatabaseHandlerDao databaseHandlerDao) {
        this.databaseHandlerDao = databaseHandlerDao;
    }

    public void setStatusDao(StatusDao statusDao) {
        this.statusDao = statusDao;
    }
}

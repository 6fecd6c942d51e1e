/*
 * Two checks of the zen10 wiring. The first loads the root context together with the three zen10
 * XML files, fills the zen database from a SQL script and reads every device through DeviceDao,
 * mapping each device name to its zuid bytes as hex. The second builds a bare
 * XmlWebApplicationContext with a single location on a temporary web root, lets
 * GLContextLoader.customizeContext add its locations, and asserts that none of them mention zen10.
 */
package net.belsavia.ehelpdesk.web.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import net.belsavia.ehelpdesk.dao.zen.DeviceDao;
import net.belsavia.ehelpdesk.domain.zen.Device;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The root context with the three zen10 contexts GLContextLoader adds when zen10.enabled=true,
 * against the ZENworks stand-in database of stubs/zenworks.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = {
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-db.xml",
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-dao.xml",
        "classpath:net/belsavia/ehelpdesk/service/appContext-service.xml",
        "classpath:net/belsavia/ehelpdesk/web/appContext-web.xml",
        "classpath:appContext-security3.xml",
        "classpath:net/belsavia/ehelpdesk/common/appContext-zen10-db.xml",
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-zen10-dao.xml",
        "classpath:net/belsavia/ehelpdesk/zen10/appContext-zen10-service.xml"})
public class Zen10ContextTest {

    @Autowired
    private DeviceDao deviceDao;

    // The qualifier selects the zen data source rather than any other DataSource in the context,
    // so the script runs against the database that DeviceDao reads.
    @Autowired
    @Qualifier("zenDataSource")
    private DataSource zenDataSource;

    @Test
    public void zen10ContextsReadTheDevicesOfTheZenDatabase() throws Exception {
        try (Connection connection = zenDataSource.getConnection()) {
            // The script path is relative to the working directory (one level up), so the test has
            // to run from the module directory. try-with-resources closes the connection after the
            // script runs.
            ScriptUtils.executeSqlScript(connection, new FileSystemResource("../stubs/zenworks/zenworks.sql"));
        }

        Map<String, String> zuids = new HashMap<>();
        for (Device device : deviceDao.getAll()) {
            // encodeHexString writes two lowercase characters per byte, so a 16-byte zuid becomes
            // the 32-character value compared below. Because the name is the key, two devices with
            // the same name would leave only the last one.
            zuids.put(device.getName(), Hex.encodeHexString(device.getZuid()));
        }
        assertEquals("0a1b2c3d4e5f60718293a4b5c6d7e803", zuids.get("LT-SUPPORT-03"));
        assertTrue(zuids.containsKey("WS-FRONTDESK-01"));
    }

    @Test
    public void shippedSettingLeavesTheZen10ContextsOut() throws Exception {
        File webRoot = Files.createTempDirectory("zen10").toFile();
        new File(webRoot, "WEB-INF/classes/conf").mkdirs();
        // The "file:" base together with FileSystemResourceLoader makes servlet-context resource
        // paths resolve inside the temporary directory, where only the empty conf directory
        // exists.
        MockServletContext servletContext = new MockServletContext("file:" + webRoot.getAbsolutePath(), new FileSystemResourceLoader());
        XmlWebApplicationContext context = new XmlWebApplicationContext();
        // The context starts with one location, so any other location after the call was added by
        // customizeContext.
        context.setConfigLocations("classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-db.xml");

        new GLContextLoader().customizeContext(servletContext, context);

        // Arrays.toString joins every location into one string, so a single contains check covers
        // all of them.
        assertFalse(Arrays.toString(context.getConfigLocations()).contains("zen10"));
    }
}

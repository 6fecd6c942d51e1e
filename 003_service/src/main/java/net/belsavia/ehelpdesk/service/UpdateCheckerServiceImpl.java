/*
 * Checks a configured URL for a newer release and keeps the answer for the two getters.
 * checkForUpdate reads a properties document with "version" and "downloadUrl" keys and compares
 * that version with the implementation version in this package's manifest. It publishes the result
 * in two volatile fields. Each check clears the old result first, so a skipped or failed check
 * reports no update.
 */
package net.belsavia.ehelpdesk.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateCheckerServiceImpl implements UpdateCheckerService {

    private static final Log log = LogFactory.getLog(UpdateCheckerServiceImpl.class);

    public static final String UPDATE_CHECK_URL = "updateCheckUrl";

    private static final int TIMEOUT_MILLIS = 5000;

    private PropertiesService propertiesService;

    /**
     * Volatile, so values written by checkForUpdate are seen by getters called on other threads.
     */
    private volatile boolean updateAvailable;
    private volatile String downloadUrl;

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void checkForUpdate() {
        // Reset before any early return, so an earlier result never outlives a skipped or failed
        // check.
        updateAvailable = false;
        downloadUrl = null;

        String updateCheckUrl = propertiesService.getPropertiesValueByName(UPDATE_CHECK_URL);
        if (StringUtils.isBlank(updateCheckUrl)) {
            log.debug("no " + UPDATE_CHECK_URL + " set, update check skipped");
            return;
        }

        // Null when no manifest gives the version, for example when running from unpackaged
        // classes.
        String currentVersion = getClass().getPackage().getImplementationVersion();
        if (StringUtils.isBlank(currentVersion)) {
            log.info("running version unknown, update check skipped");
            return;
        }

        Properties latest;
        try {
            latest = readUpdateInfo(updateCheckUrl.trim());
        } catch (IOException e) {
            log.warn("update check at " + updateCheckUrl + " failed: " + e.getMessage());
            return;
        }

        String latestVersion = StringUtils.trimToNull(latest.getProperty("version"));
        String latestDownloadUrl = StringUtils.trimToNull(latest.getProperty("downloadUrl"));
        // Only a strictly newer version counts; a missing downloadUrl still flags the update, with
        // a null link.
        if (latestVersion != null && compareVersions(latestVersion, currentVersion) > 0) {
            log.info("update available: " + latestVersion + " (running " + currentVersion + ")");
            // Written before the flag, so a reader that sees the flag true and then reads the URL
            // gets this check's value.
            downloadUrl = latestDownloadUrl;
            updateAvailable = true;
        }
    }

    private Properties readUpdateInfo(String updateCheckUrl) throws IOException {
        URLConnection connection = new URL(updateCheckUrl).openConnection();
        // Each timeout is five seconds, so an unreachable server cannot stall the check.
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setUseCaches(false);
        try (InputStream in = connection.getInputStream()) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * Returns a compareTo-style sign. Text from the first hyphen on is dropped, and missing parts
     * count as "0": "1.10-SNAPSHOT" against "1.9" gives 10 over 9, positive; "1.2" against "1.2.0"
     * gives 0.
     */
    private int compareVersions(String version, String otherVersion) {
        String[] parts = StringUtils.substringBefore(version, "-").split("\\.");
        String[] otherParts = StringUtils.substringBefore(otherVersion, "-").split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            String part = i < parts.length ? parts[i] : "0";
            String otherPart = i < otherParts.length ? otherParts[i] : "0";
            int result;
            // Parts that are both numeric compare as numbers, so "10" beats "9". Otherwise they
            // compare as text, so "2b" is later than "2".
            if (part.matches("\\d+") && otherPart.matches("\\d+")) {
                result = Long.valueOf(part).compareTo(Long.valueOf(otherPart));
            } else {
                result = part.compareTo(otherPart);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

/*
 * Declares an update check: checkForUpdate returns nothing, so its outcome is read afterwards
 * through isUpdateAvailable and getDownloadUrl.
 */
package net.belsavia.ehelpdesk.service;

public interface UpdateCheckerService {
    boolean isUpdateAvailable();
    String getDownloadUrl();
    void checkForUpdate();
}

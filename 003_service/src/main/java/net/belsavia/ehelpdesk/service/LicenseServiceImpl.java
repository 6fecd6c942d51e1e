/*
 * Stand-in for the licence verifier: it always refuses. No licence can be made for this build, so
 * no licence exists here whatever file, key, setting or date is given: areYouThereLicense and
 * isValidEHDLicense answer false, every licensed count is 0, every licensed feature is off and the
 * licence dates are null.
 */
package net.belsavia.ehelpdesk.service;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseServiceImpl implements LicenseService {

    private static final Log log = LogFactory.getLog(LicenseServiceImpl.class);

    public void init(String licenseFilePath) {
        log.warn("no licence verifier is available, the licence file " + licenseFilePath + " is not loaded");
    }

    public boolean isValidEHDLicense(String licenseFilePath) {
        log.warn("no licence verifier is available, the licence file " + licenseFilePath + " is refused");
        return false;
    }

    public boolean areYouThereLicense() {
        return false;
    }

    public Integer getTechnicianCount() {
        return 0;
    }

    public Integer getWFParticpantCount() {
        return 0;
    }

    public Integer getGroupCount() {
        return 0;
    }

    public Integer getSSPCount() {
        return 0;
    }

    public Date getGlobalBombDate() {
        return null;
    }

    public Date getUPDate() {
        return null;
    }

    public boolean isEnterprise() {
        return false;
    }

    public boolean isDashboard() {
        return false;
    }

    public boolean isTicketTemplates() {
        return false;
    }

    public boolean isScheduledReports() {
        return false;
    }

    public boolean isAssetTracker() {
        return false;
    }

    public boolean isZen10Integration() {
        return false;
    }
}

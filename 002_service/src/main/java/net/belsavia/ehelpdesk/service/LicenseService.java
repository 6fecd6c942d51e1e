/*
 * Declares the license contract: init and isValidEHDLicense take a license file path, the Integer
 * getters return counts, two getters return dates and the is methods report flags.
 */
package net.belsavia.ehelpdesk.service;

import java.util.Date;

public interface LicenseService {

    String LICENSE_FILE = "/WEB-INF/files/license.lic";

    void init(String licenseFilePath);

    boolean isValidEHDLicense(String licenseFilePath);

    boolean areYouThereLicense();

    Integer getTechnicianCount();

    Integer getWFParticpantCount();

    Integer getGroupCount();

    Integer getSSPCount();

    Date getGlobalBombDate();

    Date getUPDate();

    boolean isEnterprise();

    boolean isDashboard();

    boolean isTicketTemplates();

    boolean isScheduledReports();

    boolean isAssetTracker();

    boolean isZen10Integration();
}

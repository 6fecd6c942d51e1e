/*
 * Moves a license file from the old classes location to the path named by
 * LicenseService.LICENSE_FILE, once per application start. If the moved file is valid, it loads it
 * and recomputes the license flags kept as servlet context attributes. It runs on the first
 * ContextRefreshedEvent after setServletContext has supplied the context. Nothing is moved or set
 * when the old file is absent or the new one already exists.
 */
package net.belsavia.ehelpdesk.web.config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import javax.servlet.ServletContext;

import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@Component
public class LicenseMigrationListener implements ApplicationListener<ContextRefreshedEvent>, ServletContextAware {

    @Autowired
    private LicenseService licenseService;
    
    @Autowired
    private UserRoleGroupService userRoleGroupService;
    
    @Autowired
    private GroupService groupService;

    private ServletContext servletContext;
    /**
     * Held only in memory for this bean instance, so after a restart the check runs again, finds
     * the new file, and does nothing.
     */
    private boolean hasRun = false;

    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // ContextRefreshedEvent can fire multiple times; only run this once
        if (hasRun || servletContext == null) return;
        // Set before any work, so a failed move is not retried on a later refresh.
        hasRun = true;

        System.out.println("====== STARTING LICENSE MIGRATION CHECK ======");

        // Get absolute system paths for the old and new locations
        String oldLicensePath = servletContext.getRealPath("/WEB-INF/classes/conf/license.lic");
        // getRealPath returns null when the container cannot map a path to the file system, for
        // example when running from an unexpanded archive. The check below then ends the method
        // without migrating.
        String newLicensePath = servletContext.getRealPath(LicenseService.LICENSE_FILE);

		System.out.println("oldLicensePath : " + oldLicensePath);
		System.out.println("newLicensePath : " + newLicensePath);

        if (oldLicensePath == null || newLicensePath == null) return;

        File oldFile = new File(oldLicensePath);
        File newFile = new File(newLicensePath);

        // Condition: Old file exists, but new file does not
        if (oldFile.exists() && !newFile.exists()) {
            try {
                // Ensure the target directory exists before moving
                File parentDir = newFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // Perform the cross-platform file move
                Files.move(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Successfully migrated license.lic to the new /files location.");

                // 1. Force the service to parse the file from its new location
                if (licenseService.isValidEHDLicense(newLicensePath)) {
                    licenseService.init(newLicensePath);
                    
                    // 2. Set the primary license flag
                    servletContext.setAttribute("licenseExists", true);

                    // 3. Technicians Check (doody1)
                    Integer teksInLic = licenseService.getTechnicianCount();
                    // Each comparison unboxes both counts, so a null from either service throws
                    // NullPointerException. The catch below only logs it, leaving later attributes
                    // unset. Example: 5 technicians in the database against 3 licensed sets doody1
                    // to true.
                    Integer teksInDB = userRoleGroupService.getTechnicianCount();
                    servletContext.setAttribute("doody1", teksInDB > teksInLic);

                    // 4. Workflow Participants Check (wfparticipants_exceeded)
                    Integer wfpInLic = licenseService.getWFParticpantCount();
                    Integer wfpInDB = userRoleGroupService.getWFParticipantCount();
                    servletContext.setAttribute("wfparticipants_exceeded", wfpInDB > wfpInLic);

                    // 5. Group Count Check (pupu)
                    Integer groupsInLic = licenseService.getGroupCount();
                    Integer groupsInDB = groupService.getGroupCount();
                    servletContext.setAttribute("pupu", groupsInDB > groupsInLic);

                    // 6. Expiration Check (doody3)
                    Date now = new Date();
                    Date hBomb = licenseService.getGlobalBombDate();
                    // Without a date in the license, doody3 keeps whatever value it had.
                    if (hBomb != null) {
                        servletContext.setAttribute("doody3", now.getTime() > hBomb.getTime());
                    }

                    // 7. Product Tiers (goody2shoes, feeeetch)
                    servletContext.setAttribute("goody2shoes", licenseService.isEnterprise());
                    servletContext.setAttribute("feeeetch", licenseService.isDashboard());
                    
                    System.out.println("Application context successfully updated with migrated license data.");
                }
                
            } catch (Exception e) {
                System.out.println("Failed to migrate old license file during boot.");
                e.printStackTrace();
            }
        } else {
            System.out.println("No migration needed. Old file exists: " + oldFile.exists() + ", New file exists: " + newFile.exists());
        }
        System.out.println("====== [BOOT] LICENSE MIGRATION CHECK COMPLETE ======");
    }
}

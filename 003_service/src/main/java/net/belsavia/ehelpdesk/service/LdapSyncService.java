/*
 * Stores the LDAP sync settings as two properties, ldapSyncEnabled and ldapSyncExecutionPattern,
 * and keeps the Quartz trigger in step with them through CronJobSchedulingService. getLdapSync
 * rebuilds an LdapSync from the properties on each call. saveOrUpdateLdapSync writes both
 * properties and then reschedules or cancels the job. init reapplies the saved pattern at startup
 * when sync is enabled.
 */
package net.belsavia.ehelpdesk.service;

import javax.annotation.PostConstruct;

import net.belsavia.ehelpdesk.domain.LdapSync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LdapSyncService {
    private static final Logger LOG = LoggerFactory.getLogger(LdapSyncService.class);

    @Autowired
    private PropertiesService propertiesService;

    @Autowired
    private CronJobSchedulingService cronJobSchedulingService;

    @PostConstruct
    public void init() {
        LdapSync ldapSync = getLdapSync();
        // When sync is disabled at startup nothing is changed, so the trigger keeps whatever
        // expression it was first registered with.
        if (ldapSync.isEnabled()) {
            cronJobSchedulingService.rescheduleLdapSyncJob(ldapSync);
        }
    }

    @Transactional
    public void saveOrUpdateLdapSync(LdapSync ldapSync) {
        // Both property writes share one transaction, and the pattern is saved even when sync is
        // being disabled.
        propertiesService.saveProperties("ldapSyncEnabled", String.valueOf(ldapSync.isEnabled()));
        propertiesService.saveProperties("ldapSyncExecutionPattern", ldapSync.getExecutionPattern());
        if (!ldapSync.isEnabled()) {
            cronJobSchedulingService.cancelLdapSyncJob();
        } else {
            cronJobSchedulingService.rescheduleLdapSyncJob(ldapSync);
        }
    }

    public LdapSync getLdapSync() {
        LdapSync ldapSync = new LdapSync();
        // A missing property reads as false, so sync is off until it has been saved as enabled.
        ldapSync.setEnabled(propertiesService.getBoolValueByName("ldapSyncEnabled", false));
        // May be null when the property has never been saved.
        ldapSync.setExecutionPattern(propertiesService.getPropertiesValueByName("ldapSyncExecutionPattern"));
        return ldapSync;
    }

    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }
}

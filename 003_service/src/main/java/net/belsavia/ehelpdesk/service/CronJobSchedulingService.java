/*
 * Changes the cron expression of the Quartz trigger keyed "ldapSyncCronTrigger" in group
 * "DEFAULT", taken from the scheduler of the injected SchedulerFactoryBean. rescheduleLdapSyncJob
 * applies the pattern carried by an LdapSync, and cancelLdapSyncJob applies CRON_DENY_PATTERN
 * instead. Both methods catch every exception, log it and return normally, so callers such as
 * LdapSyncService get no signal that the change failed. A cron trigger must already be registered
 * under that key before either method can work.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.LdapSync;

import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Service;

@Service
public class CronJobSchedulingService {

    private static final Logger LOG = LoggerFactory.getLogger(CronJobSchedulingService.class);

    /**
     * Public so that other code can refer to the same trigger key.
     */
    public static final String LDAP_SYNC_CRON_TRIGGER = "ldapSyncCronTrigger";
    // pattern to never execute cron job
    private static final String CRON_DENY_PATTERN = "0 0 0 1 1 ? 2099";

    @Autowired
    private SchedulerFactoryBean schedulerFactoryBean;

    public void rescheduleLdapSyncJob(LdapSync ldapSync) {
        try {
            Scheduler scheduler = schedulerFactoryBean.getScheduler();
            TriggerKey triggerKey = TriggerKey.triggerKey(LDAP_SYNC_CRON_TRIGGER, "DEFAULT");
            // If no trigger is registered under the key, getTrigger returns null and the next line
            // throws a NullPointerException, which the catch below logs.
            CronTriggerImpl trigger = (CronTriggerImpl) scheduler.getTrigger(triggerKey);
            // An expression that does not parse throws here, before rescheduleJob runs, so the
            // trigger's schedule is left as it was.
            trigger.setCronExpression(ldapSync.getExecutionPattern());

            // The edited trigger is stored with the scheduler only through this call.
            scheduler.rescheduleJob(triggerKey, trigger);
        } catch (Exception e) {
            LOG.error("Unable to reschedule job " + LDAP_SYNC_CRON_TRIGGER, e);
        }
    }

    public void cancelLdapSyncJob() {
        try {
            // get the scheduler and trigger for the ldap sync job
            Scheduler scheduler = schedulerFactoryBean.getScheduler();
            TriggerKey triggerKey = TriggerKey.triggerKey(LDAP_SYNC_CRON_TRIGGER, "DEFAULT");
            // The trigger stays registered with a different expression rather than being
            // unscheduled, so a later rescheduleLdapSyncJob can still find it under the same key.
            CronTriggerImpl ldapSyncCronTrigger = (CronTriggerImpl) scheduler.getTrigger(triggerKey);
            // change cron trigger to never execute
            ldapSyncCronTrigger.setCronExpression(CRON_DENY_PATTERN);
            // reschedule job
            scheduler.rescheduleJob(triggerKey, ldapSyncCronTrigger);
        } catch (Exception e) {
            LOG.error("Unable to reschedule job " + LDAP_SYNC_CRON_TRIGGER, e);
        }
    }
}

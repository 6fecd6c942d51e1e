/*
 * Contract for a job that synchronizes application users from LDAP servers.
 */
package net.belsavia.ehelpdesk.service.jobs;

public interface LdapSyncJob {
    void syncLdaps();
}

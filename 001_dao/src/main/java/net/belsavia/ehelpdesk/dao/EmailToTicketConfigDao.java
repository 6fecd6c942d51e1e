/*
 * Declares persistence for EmailToTicketConfig entities, with lookups of all configs, enabled
 * configs only, by id or by Group.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;

public interface EmailToTicketConfigDao {
    public List<EmailToTicketConfig> getAll();
    public List<EmailToTicketConfig> getAllEnabled();
    /**
     * Returns, as an int, how many configs match the priority given by its Integer id.
     */
    public int getEmailToTicketConfigCountByPriorityId(Integer priorityId);
    public EmailToTicketConfig getById(Integer id);
    public void save(EmailToTicketConfig entity);
    public void delete(EmailToTicketConfig emailToTicketConfig);

    /**
     * Lookup and count by Group take the Group object itself rather than an id.
     */
    public EmailToTicketConfig getByGroup(Group group);
    public int getCountByGroup(Group group);

}

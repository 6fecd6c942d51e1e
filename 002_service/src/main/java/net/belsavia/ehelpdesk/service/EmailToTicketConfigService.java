/*
 * Declares the contract for EmailToTicketConfig records: listed in full or only the enabled ones,
 * looked up by id or Group, saved, and counted per priority id or per Group.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;

public interface EmailToTicketConfigService {

    List<EmailToTicketConfig> getAll();

    List<EmailToTicketConfig> getAllEnabled();

    EmailToTicketConfig getById(Integer id);

    EmailToTicketConfig getByGroup(Group group);

    void save(EmailToTicketConfig emailToTicketConfig);

    /**
     * Unlike save, deletion also takes the acting User.
     */
    void delete(EmailToTicketConfig emailToTicketConfig, User user);

    int getEmailToTicketConfigCountByPriorityId(Integer priorityId);

    int getCountByGroup(Group group);
}

/*
 * Declares operations on TicketTemplateMaster entities: two list queries, a per-user query, id
 * lookup, save, delete and cloning, plus launching a master for a User, which yields a
 * TicketTemplateLaunch. flush and clear take no arguments and sit beside the persistence calls.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;

public interface TemplateMasterService {
    List<TicketTemplateMaster> getAll();

    List<TicketTemplateMaster> getAllPublic();

    /**
     * Unlike getAll and getAllPublic this returns a Set, so a master appears at most once and the
     * interface promises no order.
     */
    Set<TicketTemplateMaster> getMasterTemplatesByUser(User user);

    void flush();

    TicketTemplateMaster getById(Integer masterTicketTemplateId);

    void save(TicketTemplateMaster ticketTemplateMaster);

    void delete(TicketTemplateMaster ticketTemplateMaster);

    TicketTemplateLaunch launchTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster, User user);

    TicketTemplateMaster cloneTicketTemplateMaster(TicketTemplateMaster ticketTemplateMaster);

    int getCountByGroup(Group group);

    void clear();
}

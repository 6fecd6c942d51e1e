/*
 * Declares storage for ticket template masters: listing all or only public ones, lookup by id,
 * saving, deleting, counting per group, and flush and clear for pending session state.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;

public interface TemplateMasterDao {
    public List<TicketTemplateMaster> getAll();

    public void flush();

    public TicketTemplateMaster getById(Integer id);

    public void save(TicketTemplateMaster ticketTemplateMaster);
    
    public void delete(TicketTemplateMaster ticketTemplateMaster);

    public List<TicketTemplateMaster> getAllPublic();

    /**
     * Returns a primitive int per group, so a group with no masters gives a number rather than
     * null.
     */
    public int getCountByGroup(Group group);

    void clear();
}

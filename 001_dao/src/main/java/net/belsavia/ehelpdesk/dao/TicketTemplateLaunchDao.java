/*
 * Declares ticket template launch storage: lookup, saving, deleting, counting and listing per
 * template master, and finding pending launches older than a date.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;

public interface TicketTemplateLaunchDao {
    TicketTemplateLaunch getById(Integer id);

    void save(TicketTemplateLaunch ticketTemplateLaunch);

    void delete(TicketTemplateLaunch ticketTemplateLaunch);

    int getLaunchCountByTemplateMaster(TicketTemplateMaster templateMaster);

    /**
     * The Date is a cutoff, and only pending launches older than it are returned.
     */
    List<TicketTemplateLaunch> getPendingOlderThan(Date date);

    List<TicketTemplateLaunch> getByTemplateMaster(TicketTemplateMaster ticketTemplateMaster);
}

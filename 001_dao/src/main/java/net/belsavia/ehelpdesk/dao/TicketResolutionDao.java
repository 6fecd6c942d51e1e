/*
 * Declares ticket resolution storage: all or only active resolutions, saving, deleting, a usage
 * count, and lookup by id or reserved value.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.TicketResolution;

public interface TicketResolutionDao {
    public List<TicketResolution> getAllResolutions();
    public List<TicketResolution> getAllActiveResolutions();
    public void save(TicketResolution resolution);
    public void delete(TicketResolution resolution);

    public int getUsageCount(TicketResolution resolution);

    /**
     * Takes a primitive int id, unlike the Integer ids elsewhere, so null cannot be passed here.
     */
    public TicketResolution getResolutionById(int id);
    
    public TicketResolution getResolutionByReserved(Integer reserved);
}

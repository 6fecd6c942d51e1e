package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.TicketResolution;

public interface TicketResolutionService {
    /**
     * this method gets all ticket resolutions in database
     */
    public List<TicketResolution> getAllResolutions();

    /**
     * this method will initialize the standard ticket resolutions
     */
    public void init();

    /**
     * this method will poll the db and return all active ticket resolutions
     *
     * @return a list of active resolutions
     */
    public List<TicketResolution> getAllActiveResolutions();

    /**
     * this method deletes a resolution
     *
     * @param resolution the resolution to delete
     */
    public void delete(TicketResolution resolution);

    /**
     * this method adds a resolution to the db
     *
     * @param resolution the resolution to add
     */
    public void save(TicketResolution resolution);

    /**
     * returns resolution by given id
     * @param id
     * @return the resolution
     */
    public TicketResolution getResolutionById(int id);
}

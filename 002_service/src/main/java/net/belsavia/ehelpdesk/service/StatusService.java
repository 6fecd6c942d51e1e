package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Status;

public interface StatusService {

    public List<Status> getStatus();

    public Status getStatusById(Integer id);

    public Status getStatusByName(String name);

    public void saveStatus(Status status);

    public void deleteStatus(Status status);

    public Status getInitialStatus();

    /**
     * Method must provide a status used for the ticket pool.
     * This status should be removed when a ticket is assigned.
     * @return Status
     */
    public Status getTicketPoolStatus();

    public Status getClosedStatus();

    public List<Status> getAllStatuses();

    public List<Status> getCustomStatus();

    public List<Status> getNonClosedStatus();

    public int getUsageCount(Status status);

    public void flush();

    public void init();
}

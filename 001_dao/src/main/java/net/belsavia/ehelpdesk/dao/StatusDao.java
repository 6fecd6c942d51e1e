/*
 * Declares Status persistence and queries. This covers the initial, ticket pool and closed
 * statuses, the full, custom and non-closed lists, lookup by id or name, and an int usage count.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Status;

public interface StatusDao {

	public List<Status> getStatus();

	public Status getStatusById(Integer statusId);
	
	public Status getStatusByName(String name);

	public void saveStatus(Status status);

	public void deleteStatus(Status status);
	
	public Status getInitialStatus();
	
	public Status getTicketPoolStatus();
	
	public Status getClosedStatus();
	
	/**
	 * A separate list query from getStatus.
	 */
	public List<Status> getAllStatuses();
	 
	public List<Status> getCustomStatus();
    
	public List<Status> getNonClosedStatus();
	   
	/**
	 * Returns, as an int, how often the given Status is used.
	 */
	public int getUsageCount(Status status);

    public void flush();

}

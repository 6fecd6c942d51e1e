/*
 * Declares persistence and queries for Location entities, including a paged search by string with
 * a matching count and a duplicate-name check.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Location;

public interface LocationDao {

	public List<Location> getLocations();

    public List<Location> getAllLocations();

	/**
	 * firstResult and maxResults select the page of the search.
	 */
	public List<Location> getLocations(String searchStr, int firstResult, int maxResults);

	public Location getLocationById(Integer locationId);

	public Location getLocationByName(String name);

	public void saveLocation(Location location);

	public void deleteLocation(Location location);

    public boolean hasDuplicateLocationName(Location location);

	public void flush();

	/**
	 * Takes the search string so the total can match the paged search.
	 */
	public int getLocationCount(String s);
}

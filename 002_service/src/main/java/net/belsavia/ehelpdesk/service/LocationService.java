/*
 * Declares listing Locations, paged name search with a matching count, lookup by id or name, save,
 * delete with a boolean result, and a duplicate-name check.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Location;

public interface LocationService {
    List<Location> getLocations();

    List<Location> getAllLocations();

    /**
     * The start and limit arguments page the results. getLocationCount takes the same searchName,
     * so the total matches the paged query.
     */
    List<Location> getLocations(String searchName, int start, int limit);

    Location getLocationById(Integer locId);

    Location getLocationByName(String name);

    void saveLocation(Location location);

    boolean deleteLocation(Location location);

    boolean hasDuplicateLocationName(Location location);

    void flush();

    int getLocationCount(String searchName);
}

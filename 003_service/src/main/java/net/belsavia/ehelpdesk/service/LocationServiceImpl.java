/*
 * Location lookups, counts and saves pass straight through to LocationDao. deleteLocation tries a
 * hard delete first and, when the database refuses it with a DataIntegrityViolationException,
 * keeps the row but marks it inactive.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.LocationDao;
import net.belsavia.ehelpdesk.domain.Location;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataIntegrityViolationException;

public class LocationServiceImpl implements LocationService {

    private static final Log log = LogFactory.getLog(LocationServiceImpl.class);

    private LocationDao locationDao;

    public List<Location> getLocations() {
        return locationDao.getLocations();
    }

    public List<Location> getAllLocations() {
        return locationDao.getAllLocations();
    }

    public List<Location> getLocations(String searchName, int start, int limit) {
        return locationDao.getLocations(searchName, start, limit);
    }

    public Location getLocationById(Integer locId) {
        return locationDao.getLocationById(locId);
    }

    public Location getLocationByName(String name) {
        return locationDao.getLocationByName(name);
    }

    public void saveLocation(Location location) {
        locationDao.saveLocation(location);
    }

    /**
     * Returns true when the row was deleted and false when it was kept as inactive, so callers can
     * tell the two outcomes apart.
     */
    public boolean deleteLocation(Location location) {
        try {
            locationDao.deleteLocation(location);
            return true;
        } catch (DataIntegrityViolationException e) {
            log.info("location " + location.getId() + " is in use, setting as inactive");
            location.setActive(false);
            locationDao.saveLocation(location);
            return false;
        }
    }

    public boolean hasDuplicateLocationName(Location location) {
        return locationDao.hasDuplicateLocationName(location);
    }

    public void flush() {
        locationDao.flush();
    }

    public int getLocationCount(String searchName) {
        return locationDao.getLocationCount(searchName);
    }

    public void setLocationDao(LocationDao locationDao) {
        this.locationDao = locationDao;
    }
}

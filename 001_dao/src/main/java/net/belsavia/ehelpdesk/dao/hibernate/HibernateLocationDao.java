/*
 * Queries and persists locations. Search, paging, the search count and the duplicate check
 * consider only active locations, while getAllLocations and the lookups by id and name include
 * inactive ones. getSearchCriteria is shared by the paged list and its count, so both apply the
 * same filters.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.LocationDao;
import net.belsavia.ehelpdesk.domain.Location;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateLocationDao extends HibernateDaoSupport implements LocationDao {

    public List<Location> getLocations() {
        return (List<Location>) getHibernateTemplate().find("select l from Location as l" +
                " where l.active = true order by l.name");
    }

    public List<Location> getAllLocations() {
        return (List<Location>) getHibernateTemplate().find("select l from Location as l order by l.name");
    }

    /**
     * firstResult and maxResults are passed straight to the template as paging bounds.
     */
    public List<Location> getLocations(String searchStr, int firstResult, int maxResults) {
        DetachedCriteria criteria = getSearchCriteria(searchStr);
        criteria.addOrder(Order.asc("name"));
        return (List<Location>) getHibernateTemplate().findByCriteria(criteria, firstResult, maxResults);
    }

    /**
     * Uses the same criteria as the paged list, with a row-count projection, so the total matches
     * what paging walks through.
     */
    public int getLocationCount(String searchStr) {
        DetachedCriteria criteria = getSearchCriteria(searchStr);
        criteria.setProjection(Projections.rowCount());
        return DataAccessUtils.intResult(getHibernateTemplate().findByCriteria(criteria));
    }

    /**
     * Blank text keeps only the active filter. Otherwise the trimmed text must occur anywhere in
     * the name, ignoring case.
     */
    private DetachedCriteria getSearchCriteria(String searchStr) {
        DetachedCriteria criteria = DetachedCriteria.forClass(Location.class);
        criteria.add(Restrictions.eq("active", true));
        if (StringUtils.isNotBlank(searchStr)) {
            criteria.add(Restrictions.ilike("name", searchStr.trim(), MatchMode.ANYWHERE));
        }
        return criteria;
    }

    public Location getLocationById(Integer locationId) {
        return getHibernateTemplate().get(Location.class, locationId);
    }

    /**
     * Descending order on active puts true first, so an active location is preferred over an
     * inactive one with the same name.
     */
    public Location getLocationByName(String name) {
        List<Location> locations = (List<Location>) getHibernateTemplate().findByNamedParam("select l from Location as l" +
                " where l.name = :name order by l.active desc", "name", name);
        if (locations.size() > 0) {
            return locations.get(0);
        }
        return null;
    }

    public void saveLocation(Location location) {
        getHibernateTemplate().saveOrUpdate(location);
    }

    /**
     * The bulk HQL delete runs in the database without loading the entity, so mapped cascades are
     * not applied. Evicting the passed instance afterwards keeps the session from holding a row
     * that no longer exists.
     */
    public void deleteLocation(final Location location) {
        getHibernateTemplate().execute(session -> {
            int deleted = session.createQuery("delete from Location as l where l.id = :id")
                    .setParameter("id", location.getId())
                    .executeUpdate();
            session.evict(location);
            return deleted;
        });
    }

    /**
     * Only active locations conflict, so an inactive location's name can be reused. A new location
     * (no id) conflicts with any match, and a saved one excludes itself. Names are trimmed and
     * compared without regard to case.
     */
    public boolean hasDuplicateLocationName(Location location) {
        if (location.getId() == null) {
            return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(l) from Location as l" +
                    " where lower(l.name) = lower(:name) and l.active = true", "name", StringUtils.trimToEmpty(location.getName()))) > 0;
        }
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(l) from Location as l" +
                " where lower(l.name) = lower(:name) and l.active = true and l.id <> :id",
                new String[]{"name", "id"},
                new Object[]{StringUtils.trimToEmpty(location.getName()), location.getId()})) > 0;
    }

    public void flush() {
        getHibernateTemplate().flush();
    }
}

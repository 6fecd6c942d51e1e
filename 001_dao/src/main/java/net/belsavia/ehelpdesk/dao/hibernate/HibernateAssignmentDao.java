/*
 * Hibernate DAO for Assignment rows, each linking a location and a group, category or category
 * option to a UserRoleGroup. The lookup queries let an assignment at one level count for the
 * levels linked to it: an option or category assignment makes its group appear for a location, and
 * a category assignment brings in all of that category's active options for a user.
 * getSearchCriteria builds one outer-joined DetachedCriteria that both getAssignments and
 * getAssignmentCount use, so the count matches the rows listed. Each delete first removes the
 * assignment from its UserRoleGroup's collection when that collection is already loaded.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.AssignmentDao;
import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.filter.AssignmentFilter;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAssignmentDao extends HibernateDaoSupport implements AssignmentDao {

    /**
     * Properties the paged search may sort on. Each entry is either a root property or an alias
     * created in getSearchCriteria, so any requested key outside this list is never turned into an
     * Order.
     */
    private static final List<String> SORT_PROPERTIES = Arrays.asList("id", "location.name", "group.name",
            "category.name", "categoryOption.name", "user.firstName", "user.lastName", "user.loginId");

    public Assignment getById(Integer assignmentId) {
        // Returns null for an unknown id.
        return getHibernateTemplate().get(Assignment.class, assignmentId);
    }

    public void save(Assignment assignment) {
        getHibernateTemplate().saveOrUpdate(assignment);
    }

    public void delete(Assignment assignment) {
        // Only a collection that is already loaded is changed. An uninitialized lazy collection
        // would otherwise be loaded just to remove one element, and a loaded one left alone would
        // keep holding the deleted object in the session.
        UserRoleGroup userRoleGroup = assignment.getUserRoleGroup();
        if (userRoleGroup != null && Hibernate.isInitialized(userRoleGroup.getAssignments())) {
            userRoleGroup.getAssignments().remove(assignment);
        }
        getHibernateTemplate().delete(assignment);
    }

    public List<Group> getGroupListByLocationId(Integer locId) {
        // Groups with a direct assignment at the location, or owning a category assigned there, or
        // owning the category of an option assigned there. Because the subqueries are OR-ed inside
        // one select over Group, a group reached in several ways still appears once, ordered by
        // name.
        return (List<Group>) getHibernateTemplate().findByNamedParam("select g from Group as g" +
                " where g in (select a.group from Assignment as a where a.location.id = :locationId)" +
                " or g in (select c.group from Assignment as a join a.category as c where a.location.id = :locationId)" +
                " or g in (select c.group from Assignment as a join a.categoryOption as co join co.category as c" +
                " where a.location.id = :locationId)" +
                " order by g.name", "locationId", locId);
    }

    public List<Category> getCategoryListByLocationIdAndGroupId(Integer locationId, Integer groupId) {
        // Active categories of the given group that are assigned at the location, either directly
        // or through one of their options. A group-level assignment alone does not bring in the
        // group's categories.
        return (List<Category>) getHibernateTemplate().findByNamedParam("select c from Category as c" +
                " where c.group.id = :groupId and c.active = true" +
                " and (c in (select a.category from Assignment as a where a.location.id = :locationId)" +
                " or c in (select co.category from Assignment as a join a.categoryOption as co" +
                " where a.location.id = :locationId))" +
                " order by c.name",
                new String[]{"locationId", "groupId"}, new Object[]{locationId, groupId});
    }

    public List<Category> getCategoryListAssignedToUserByUrgId(Integer userRoleGroupId) {
        // Active categories assigned to the user role group either directly or through any of
        // their options, each listed once and ordered by name.
        return (List<Category>) getHibernateTemplate().findByNamedParam("select c from Category as c" +
                " where c.active = true" +
                " and (c in (select a.category from Assignment as a where a.userRoleGroup.id = :urgId)" +
                " or c in (select co.category from Assignment as a join a.categoryOption as co" +
                " where a.userRoleGroup.id = :urgId))" +
                " order by c.name", "urgId", userRoleGroupId);
    }

    public List<CategoryOption> getCategoryOptionListAssignedToUserByUrgIdAndCategoryId(Integer userRoleGroupId,
                                                                                      Integer categoryId) {
        // Active options of the category that are assigned themselves, or that belong to a
        // category assigned as a whole to the user role group. Example: with only the category
        // assigned, every active option of it is returned; with only option 5 assigned, just
        // option 5 is returned.
        return (List<CategoryOption>) getHibernateTemplate().findByNamedParam("select co from CategoryOption as co" +
                " where co.category.id = :categoryId and co.active = true" +
                " and (co in (select a.categoryOption from Assignment as a where a.userRoleGroup.id = :urgId)" +
                " or exists (select a.id from Assignment as a where a.userRoleGroup.id = :urgId" +
                " and a.category.id = :categoryId))" +
                " order by co.name",
                new String[]{"urgId", "categoryId"}, new Object[]{userRoleGroupId, categoryId});
    }

    public void deleteList(List assignmentList) {
        // Iterates over a copy because delete removes each assignment from its user role group's
        // collection, which may be the very list passed in; iterating that list directly would
        // throw ConcurrentModificationException.
        for (Object assignment : new ArrayList<Object>(assignmentList)) {
            delete((Assignment) assignment);
        }
    }

    public int getCountByCategoryOption(CategoryOption categoryOption) {
        // intResult expects exactly one numeric row, which a count query returns.
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(a) from Assignment as a" +
                " where a.categoryOption = :categoryOption", "categoryOption", categoryOption));
    }

    public List<Assignment> getAssignments(AssignmentFilter filter, String searchStr, Integer start,
                                           Integer resultsPerPage, Map<String, Boolean> sortMap) {
        // Sorting and paging are added on top of the same base criteria that the count uses.
        DetachedCriteria criteria = getSearchCriteria(searchStr);
        if (sortMap != null) {
            // Keys outside SORT_PROPERTIES are skipped without error. Only an explicit FALSE sorts
            // descending, while TRUE or a null value sorts ascending. The map's iteration order
            // sets the sort priority, so only a map with a defined order gives a predictable
            // multi-column sort.
            for (Map.Entry<String, Boolean> sort : sortMap.entrySet()) {
                if (SORT_PROPERTIES.contains(sort.getKey())) {
                    criteria.addOrder(Boolean.FALSE.equals(sort.getValue())
                            ? Order.desc(sort.getKey()) : Order.asc(sort.getKey()));
                }
            }
        }
        // id is always added last as a tiebreaker, so rows with equal sort keys keep the same
        // order from page to page.
        criteria.addOrder(Order.asc("id"));
        // A value of -1 makes HibernateTemplate skip that limit, so a null start reads from the
        // first row and a null resultsPerPage returns every remaining row.
        return (List<Assignment>) getHibernateTemplate().findByCriteria(criteria,
                start == null ? -1 : start, resultsPerPage == null ? -1 : resultsPerPage);
    }

    public int getAssignmentCount(AssignmentFilter filter, String searchStr) {
        DetachedCriteria criteria = getSearchCriteria(searchStr);
        // The row-count projection replaces the entity result; no order is added because it would
        // not change the count.
        criteria.setProjection(Projections.rowCount());
        return DataAccessUtils.intResult(getHibernateTemplate().findByCriteria(criteria));
    }

    private DetachedCriteria getSearchCriteria(String searchStr) {
        DetachedCriteria criteria = DetachedCriteria.forClass(Assignment.class);
        // Left outer joins keep assignments that have no location, group, category, option or
        // user. An inner join would drop those rows from both the list and the count.
        criteria.createAlias("location", "location", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("group", "group", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("category", "category", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("categoryOption", "categoryOption", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("userRoleGroup", "userRoleGroup", JoinType.LEFT_OUTER_JOIN);
        // The userRole and user aliases chain from userRoleGroup so that a user's names and login
        // can be searched and sorted on.
        criteria.createAlias("userRoleGroup.userRole", "userRole", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("userRole.user", "user", JoinType.LEFT_OUTER_JOIN);
        // A null or blank search adds no restriction. Otherwise the trimmed text is matched
        // case-insensitively anywhere in any of the seven fields. Example: " off " becomes off and
        // matches a location named Main Office.
        if (StringUtils.isNotBlank(searchStr)) {
            String search = searchStr.trim();
            criteria.add(Restrictions.or(
                    Restrictions.ilike("location.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("group.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("category.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("categoryOption.name", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("user.firstName", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("user.lastName", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("user.loginId", search, MatchMode.ANYWHERE)));
        }
        return criteria;
    }

    public List<UserRoleGroup> getAssignments(Location location, Group group, Category category, CategoryOption option) {
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        // Starting with 1 = 1 lets each optional filter be appended with and, whichever ones are
        // present. distinct stops a user role group with several matching assignments from being
        // listed more than once.
        StringBuilder hql = new StringBuilder("select distinct a.userRoleGroup from Assignment as a where 1 = 1");
        if (location != null) {
            hql.append(" and a.location = :location");
            names.add("location");
            values.add(location);
        }
        // Only the most specific of option, category and group is applied. Passing an option
        // ignores the category and group arguments, and a category ignores the group.
        if (option != null) {
            hql.append(" and a.categoryOption = :option");
            names.add("option");
            values.add(option);
        } else if (category != null) {
            hql.append(" and a.category = :category");
            names.add("category");
            values.add(category);
        } else if (group != null) {
            hql.append(" and a.group = :group");
            names.add("group");
            values.add(group);
        }
        // With no filters there is nothing to bind, so the plain find is used and every user role
        // group that has any assignment is returned.
        if (names.isEmpty()) {
            return (List<UserRoleGroup>) getHibernateTemplate().find(hql.toString());
        }
        // Names and values are added together, so each index in the two arrays describes the same
        // parameter.
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam(hql.toString(),
                names.toArray(new String[names.size()]), values.toArray());
    }

    public List<Assignment> getByCatOptAndLocation(CategoryOption catOpt, Location location) {
        // Exact match on both option and location, ordered by id. A null argument matches no rows,
        // because an = comparison with null is never true; the same holds for the other getBy
        // queries.
        return (List<Assignment>) getHibernateTemplate().findByNamedParam("select a from Assignment as a" +
                " where a.categoryOption = :catOpt and a.location = :location order by a.id",
                new String[]{"catOpt", "location"}, new Object[]{catOpt, location});
    }

    public List<Assignment> getByCatOpt(CategoryOption catOpt) {
        return (List<Assignment>) getHibernateTemplate().findByNamedParam("select a from Assignment as a" +
                " where a.categoryOption = :catOpt order by a.id", "catOpt", catOpt);
    }

    public List<Assignment> getByCatAndLoc(Category category, Location location) {
        return (List<Assignment>) getHibernateTemplate().findByNamedParam("select a from Assignment as a" +
                " where a.category = :category and a.location = :location order by a.id",
                new String[]{"category", "location"}, new Object[]{category, location});
    }

    public List<Assignment> getByCat(Category category) {
        return (List<Assignment>) getHibernateTemplate().findByNamedParam("select a from Assignment as a" +
                " where a.category = :category order by a.id", "category", category);
    }

    public List<Assignment> getByGroupAndLoc(Group group, Location location) {
        return (List<Assignment>) getHibernateTemplate().findByNamedParam("select a from Assignment as a" +
                " where a.group = :group and a.location = :location order by a.id",
                new String[]{"group", "location"}, new Object[]{group, location});
    }

    public List<Assignment> getByGroup(Group group) {
        return (List<Assignment>) getHibernateTemplate().findByNamedParam("select a from Assignment as a" +
                " where a.group = :group order by a.id", "group", group);
    }

    public void flush() {
        // Sends pending inserts, updates and deletes to the database without committing, so a
        // following query sees them.
        getHibernateTemplate().flush();
    }

    public void clear() {
        // Detaches every entity in the session and drops any changes not yet flushed, so call
        // flush first if those changes must be kept.
        getHibernateTemplate().clear();
    }

    /**
     * Finds other assignments with exactly the same location, group, category and option, using is
     * null for unset fields so an unset level only matches unset levels. A saved assignment
     * excludes its own id, so an empty result means the combination is not used elsewhere.
     * Example: location L with option O and no group or category matches only rows with L, O and
     * null group and category.
     */
    public List<Assignment> getMatchingAssignments(Assignment assignment) {
        DetachedCriteria criteria = DetachedCriteria.forClass(Assignment.class);
        criteria.add(assignment.getLocation() == null
                ? Restrictions.isNull("location") : Restrictions.eq("location", assignment.getLocation()));
        criteria.add(assignment.getGroup() == null
                ? Restrictions.isNull("group") : Restrictions.eq("group", assignment.getGroup()));
        criteria.add(assignment.getCategory() == null
                ? Restrictions.isNull("category") : Restrictions.eq("category", assignment.getCategory()));
        criteria.add(assignment.getCategoryOption() == null
                ? Restrictions.isNull("categoryOption") : Restrictions.eq("categoryOption", assignment.getCategoryOption()));
        if (assignment.getId() != null) {
            criteria.add(Restrictions.ne("id", assignment.getId()));
        }
        criteria.addOrder(Order.asc("id"));
        return (List<Assignment>) getHibernateTemplate().findByCriteria(criteria);
    }

    public List<Assignment> getAll() {
        return (List<Assignment>) getHibernateTemplate().find("select a from Assignment as a order by a.id");
    }
}

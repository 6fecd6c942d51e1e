/*
 * Persists and queries groups. Membership lookups go through UserRoleGroup rows: a user belongs to
 * a group through an active user role, which can also be narrowed to one role. Name search uses a
 * DetachedCriteria, and the duplicate check compares trimmed names without regard to case.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.common.utils.GroupSearch;
import net.belsavia.ehelpdesk.dao.GroupDao;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateGroupDao extends HibernateDaoSupport implements GroupDao {

    public List<Group> getGroups() {
        return (List<Group>) getHibernateTemplate().find("select g from Group as g order by g.name");
    }

    public Group getGroupById(Integer groupId) {
        return getHibernateTemplate().get(Group.class, groupId);
    }

    public List<Group> getGroupsByTechId(Integer techId) {
        // Technician membership: the shared query fixed to the technician role id.
        return getGroupsByUserIdAndRoleId(techId, Role.ROLE_TECHNICIAN_ID);
    }

    public List<Group> getGroupsByManagerId(Integer managerId) {
        // Manager membership: the same query with the manager role id.
        return getGroupsByUserIdAndRoleId(managerId, Role.ROLE_MANAGER_ID);
    }

    /**
     * The IN subquery returns each group once, even when the user has several links to it. Links
     * whose user role is inactive are ignored.
     */
    private List<Group> getGroupsByUserIdAndRoleId(Integer userId, Integer roleId) {
        return (List<Group>) getHibernateTemplate().findByNamedParam("select g from Group as g" +
                " where g in (select urg.group from UserRoleGroup as urg where urg.userRole.user.id = :userId" +
                " and urg.userRole.role.id = :roleId and urg.userRole.active = true)" +
                " order by g.name",
                new String[]{"userId", "roleId"}, new Object[]{userId, roleId});
    }

    public void saveGroup(Group group) {
        getHibernateTemplate().saveOrUpdate(group);
    }

    public void deleteGroup(Object obj) {
        getHibernateTemplate().delete(obj);
    }

    /**
     * A null search object or blank name returns every group sorted by name. Otherwise the trimmed
     * text matches anywhere in the name, ignoring case; for example "sup" finds "Support".
     */
    public List<Group> searchGroup(GroupSearch searchData) {
        DetachedCriteria criteria = DetachedCriteria.forClass(Group.class);
        if (searchData != null && StringUtils.isNotBlank(searchData.getName())) {
            criteria.add(Restrictions.ilike("name", searchData.getName().trim(), MatchMode.ANYWHERE));
        }
        criteria.addOrder(Order.asc("name"));
        return (List<Group>) getHibernateTemplate().findByCriteria(criteria);
    }

    /**
     * A new group (no id) conflicts with any matching name, and a saved group excludes itself.
     * Example: renaming group 5 to " HR " when group 7 is "hr" gives true. A null name is compared
     * as an empty string.
     */
    public boolean hasDuplicateGroupName(Group group) {
        if (group.getId() == null) {
            return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(g) from Group as g" +
                    " where lower(g.name) = lower(:name)", "name", StringUtils.trimToEmpty(group.getName()))) > 0;
        }
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(g) from Group as g" +
                " where lower(g.name) = lower(:name) and g.id <> :id",
                new String[]{"name", "id"},
                new Object[]{StringUtils.trimToEmpty(group.getName()), group.getId()})) > 0;
    }

    /**
     * Exact match with no trimming or lowercasing. There is no ORDER BY, so if several groups
     * share the name, which one is returned is not fixed.
     */
    public Group getGroupByName(String name) {
        List<Group> groups = (List<Group>) getHibernateTemplate().findByNamedParam("select g from Group as g" +
                " where g.name = :name", "name", name);
        if (groups.size() > 0) {
            return groups.get(0);
        }
        return null;
    }

    /**
     * Writes pending session changes to the database now rather than at commit.
     */
    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * Returns groups that own at least one asset whose type has this name.
     */
    public List<Group> getGroupsByAssetTrackerType(String assetTrackerType) {
        return (List<Group>) getHibernateTemplate().findByNamedParam("select g from Group as g" +
                " where g in (select a.group from Asset as a where a.assetType.name = :assetTrackerType)" +
                " order by g.name", "assetTrackerType", assetTrackerType);
    }

    public int getGroupCount() {
        return DataAccessUtils.intResult(getHibernateTemplate().find("select count(g) from Group as g"));
    }

    public List<Group> getAllGroups() {
        return (List<Group>) getHibernateTemplate().find("select g from Group as g order by g.name, g.id");
    }

    /**
     * Same membership rule as getGroupsByUserIdAndRoleId, but any role qualifies.
     */
    public List<Group> getGroupsByUserIdViaUserRoleGroup(Integer userId) {
        return (List<Group>) getHibernateTemplate().findByNamedParam("select g from Group as g" +
                " where g in (select urg.group from UserRoleGroup as urg where urg.userRole.user.id = :userId" +
                " and urg.userRole.active = true)" +
                " order by g.name", "userId", userId);
    }
}

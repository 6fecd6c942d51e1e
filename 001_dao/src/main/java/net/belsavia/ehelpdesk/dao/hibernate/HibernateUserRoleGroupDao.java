/*
 * Queries and maintains UserRoleGroup rows, each tying a user's role to a group; a row whose user
 * role is null is that group's ticket pool. Many queries keep only active user roles and active
 * users, and limit roles to one of two id lists: managers and technicians, or those two plus
 * workflow participants. The ASSIGNABLE and SEARCH fragments are pasted into several HQL strings.
 * They rely on the aliases urg, ur, u and g, and the caller must bind the roleIds and search
 * parameters. Single-row lookups go through first, which yields null when nothing matches.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.belsavia.ehelpdesk.dao.UserRoleGroupDao;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateUserRoleGroupDao extends HibernateDaoSupport implements UserRoleGroupDao {

    /**
     * These role ids count as technicians for assignment lists, technician lists and the
     * technician count.
     */
    private static final List<Integer> TECHNICIAN_ROLE_IDS = Arrays.asList(Role.ROLE_MANAGER_ID, Role.ROLE_TECHNICIAN_ID);

    /**
     * Adds workflow participants to the technician roles. Only getUserRoleGroupSelectionByGroupId
     * uses this list.
     */
    private static final List<Integer> SELECTION_ROLE_IDS = Arrays.asList(Role.ROLE_MANAGER_ID,
            Role.ROLE_TECHNICIAN_ID, Role.ROLE_WFPARTICIPANT_ID);

    /**
     * A row is assignable when it is a ticket pool, or when both its role and its user are active
     * and the role id is in roleIds. The surrounding query must use left joins so pool rows
     * survive with ur and u null.
     */
    private static final String ASSIGNABLE = "(urg.userRole is null" +
            " or (ur.active = true and u.active = true and ur.role.id in (:roleIds)))";

    /**
     * Matches first name, last name, login id or group name without regard to case. The search
     * value must already be lower case and wrapped in % signs (see likeValue), and the query must
     * join the group as g.
     */
    private static final String SEARCH = "(lower(u.firstName) like :search or lower(u.lastName) like :search" +
            " or lower(u.loginId) like :search or lower(g.name) like :search)";

    /**
     * The inner joins on user role and user drop ticket pools. The left join keeps user roles that
     * have no group.
     */
    public List<UserRoleGroup> getUserRoleGroup() {
        return (List<UserRoleGroup>) getHibernateTemplate().find("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur join ur.user as u left join urg.group as g" +
                " where ur.active = true order by g.name, u.lastName, u.firstName");
    }

    public UserRoleGroup getUserRoleGroupById(Integer id) {
        return getHibernateTemplate().get(UserRoleGroup.class, id);
    }

    /**
     * The left joins keep the group's ticket pool. Its null user names sort wherever the database
     * places nulls, and urg.id settles ties.
     */
    public List<UserRoleGroup> getUserRoleGroupByGroupId(Integer id) {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " left join urg.userRole as ur left join ur.user as u" +
                " where urg.group.id = :groupId order by u.lastName, u.firstName, urg.id", "groupId", id);
    }

    /**
     * Only active users holding an active manager or technician role are returned. The inner joins
     * leave out the ticket pool.
     */
    public List<UserRoleGroup> getManagerTechnicianUserRoleGroupByGroupId(Group group) {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur join ur.user as u" +
                " where urg.group = :group and ur.active = true and u.active = true and ur.role.id in (:roleIds)" +
                " order by u.lastName, u.firstName",
                new String[]{"group", "roleIds"}, new Object[]{group, TECHNICIAN_ROLE_IDS});
    }

    /**
     * Runs the same filter as getAssignableUserRoleGroupByGroupId, but also lets workflow
     * participants through.
     */
    public List<UserRoleGroup> getUserRoleGroupSelectionByGroupId(Integer groupId) {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " left join urg.userRole as ur left join ur.user as u" +
                " where urg.group.id = :groupId and " + ASSIGNABLE +
                " order by u.lastName, u.firstName",
                new String[]{"groupId", "roleIds"}, new Object[]{groupId, SELECTION_ROLE_IDS});
    }

    /**
     * When the user has several active roles in the group, the row with the lowest role id is
     * returned.
     */
    public UserRoleGroup getUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId) {
        return first((List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur where ur.user.id = :userId and urg.group.id = :groupId and ur.active = true" +
                " order by ur.role.id",
                new String[]{"userId", "groupId"}, new Object[]{userId, groupId}));
    }

    /**
     * Unlike the previous lookup, inactive roles count too. Active rows sort first, then rows with
     * the lower role id.
     */
    public UserRoleGroup getAnyUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId) {
        return first((List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur where ur.user.id = :userId and urg.group.id = :groupId" +
                " order by ur.active desc, ur.role.id",
                new String[]{"userId", "groupId"}, new Object[]{userId, groupId}));
    }

    /**
     * Only active roles are returned. The left join on group keeps rows that have no group.
     */
    public List<UserRoleGroup> getUserRoleGroupByUserId(Integer userId) {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur left join urg.group as g" +
                " where ur.user.id = :userId and ur.active = true order by g.name, ur.role.id", "userId", userId);
    }

    public List<UserRoleGroup> getUserRoleGroupByUserIdRoleId(Integer userId, Integer roleId) {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur left join urg.group as g" +
                " where ur.user.id = :userId and ur.role.id = :roleId and ur.active = true order by g.name",
                new String[]{"userId", "roleId"}, new Object[]{userId, roleId});
    }

    /**
     * Works like HibernateUserRoleDao.deleteUserRole: the row is taken out of its user role's
     * collection, then deleted. Ticket pools, which have no user role, skip the first step.
     */
    public void deleteUserRoleGroup(UserRoleGroup urg) {
        if (urg.getUserRole() != null) {
            urg.getUserRole().getUserRoleGroups().remove(urg);
        }
        getHibernateTemplate().delete(urg);
    }

    public void saveUserRoleGroup(UserRoleGroup urg) {
        getHibernateTemplate().saveOrUpdate(urg);
    }

    /**
     * Each user appears at most once even with several qualifying roles or groups, because the
     * subquery is used with in rather than as a join.
     */
    public List<User> getTechnicianByGroupId(Integer id) {
        return (List<User>) getHibernateTemplate().findByNamedParam("select u from User as u" +
                " where u.active = true and u in (select ur.user from UserRoleGroup as urg join urg.userRole as ur" +
                " where urg.group.id = :groupId and ur.active = true and ur.role.id in (:roleIds))" +
                " order by u.lastName, u.firstName",
                new String[]{"groupId", "roleIds"}, new Object[]{id, TECHNICIAN_ROLE_IDS});
    }

    /**
     * Uses the same query and tie-breaking as HibernateUserRoleDao.getUserRoleByUserIdAndRoleId:
     * an active row first, then the lowest id, or null when nothing matches.
     */
    public UserRole getUserRoleByUserIdRoleId(Integer uId, Integer rId) {
        List<UserRole> userRoles = (List<UserRole>) getHibernateTemplate().findByNamedParam("select ur from UserRole as ur" +
                " where ur.user.id = :userId and ur.role.id = :roleId order by ur.active desc, ur.id",
                new String[]{"userId", "roleId"}, new Object[]{uId, rId});
        if (userRoles.size() > 0) {
            return userRoles.get(0);
        }
        return null;
    }

    /**
     * If a group has more than one pool row, the one with the lowest id is returned.
     */
    public UserRoleGroup getTicketPoolByGroupId(Integer groupId) {
        return first((List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " where urg.group.id = :groupId and urg.userRole is null order by urg.id", "groupId", groupId));
    }

    public Integer getTechnicianCount() {
        return countUsersWithRoles(TECHNICIAN_ROLE_IDS);
    }

    /**
     * Counts workflow participants only, under the same one-count-per-user rule as
     * getTechnicianCount.
     */
    public Integer getWFParticpantCount() {
        return countUsersWithRoles(Collections.singletonList(Role.ROLE_WFPARTICIPANT_ID));
    }

    /**
     * Counts distinct user ids, so a technician in three groups counts once. Ticket pools drop out
     * through the inner joins. DataAccessUtils.intResult needs exactly one result row, which a
     * count query gives.
     */
    private Integer countUsersWithRoles(List<Integer> roleIds) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(distinct ur.user.id)" +
                " from UserRoleGroup as urg join urg.userRole as ur join ur.user as u" +
                " where ur.active = true and u.active = true and ur.role.id in (:roleIds)", "roleIds", roleIds));
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * The query has no order by, so if several rows match, the database decides which one comes
     * first.
     */
    public UserRoleGroup getUserRoleGroupByUserIdGroupIdRoleId(Integer userId, Integer groupId, Integer roleId) {
        return first((List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur where ur.user.id = :userId and urg.group.id = :groupId and ur.role.id = :roleId" +
                " and ur.active = true",
                new String[]{"userId", "groupId", "roleId"}, new Object[]{userId, groupId, roleId}));
    }

    /**
     * The HQL is built inside the session callback so that paging can be set on the Query. The
     * SEARCH fragment and its parameter are added only together; a blank search adds neither.
     */
    public List<UserRoleGroup> getAssignableUserRoleGroups(final String search, final Integer firstResult,
                                                           final Integer maxResults) {
        return getHibernateTemplate().execute(session -> {
            Query query = session.createQuery("select urg from UserRoleGroup as urg" +
                    " left join urg.userRole as ur left join ur.user as u left join urg.group as g" +
                    " where " + ASSIGNABLE + (StringUtils.isBlank(search) ? "" : " and " + SEARCH) +
                    " order by g.name, u.lastName, u.firstName");
            // roleIds is always bound, because ASSIGNABLE is always part of the query.
            query.setParameterList("roleIds", TECHNICIAN_ROLE_IDS);
            if (StringUtils.isNotBlank(search)) {
                query.setParameter("search", likeValue(search));
            }
            // A null or non-positive bound leaves that limit unset. Example: firstResult 0 and
            // maxResults null return every row from the top.
            if (firstResult != null && firstResult > 0) {
                query.setFirstResult(firstResult);
            }
            if (maxResults != null && maxResults > 0) {
                query.setMaxResults(maxResults);
            }
            return (List<UserRoleGroup>) query.list();
        });
    }

    /**
     * Applies the same filter as getAssignableUserRoleGroups, so the total matches the pages it
     * serves. The blank branch leaves out the group join, which only SEARCH needs.
     */
    public int getAssignableUserRoleGroupCount(String search) {
        if (StringUtils.isBlank(search)) {
            return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(urg)" +
                    " from UserRoleGroup as urg left join urg.userRole as ur left join ur.user as u" +
                    " where " + ASSIGNABLE, "roleIds", TECHNICIAN_ROLE_IDS));
        }
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(urg)" +
                " from UserRoleGroup as urg left join urg.userRole as ur left join ur.user as u left join urg.group as g" +
                " where " + ASSIGNABLE + " and " + SEARCH,
                new String[]{"roleIds", "search"}, new Object[]{TECHNICIAN_ROLE_IDS, likeValue(search)}));
    }

    /**
     * Unlike SEARCH, the text is not matched against group names here, so no group join is needed.
     */
    public List<User> getTechnicianAsUsers(String search) {
        String hql = "select u from User as u where u.active = true and u in (select ur.user from UserRoleGroup as urg" +
                " join urg.userRole as ur where ur.active = true and ur.role.id in (:roleIds))";
        if (StringUtils.isBlank(search)) {
            return (List<User>) getHibernateTemplate().findByNamedParam(hql + " order by u.lastName, u.firstName",
                    "roleIds", TECHNICIAN_ROLE_IDS);
        }
        return (List<User>) getHibernateTemplate().findByNamedParam(hql +
                " and (lower(u.firstName) like :search or lower(u.lastName) like :search or lower(u.loginId) like :search)" +
                " order by u.lastName, u.firstName",
                new String[]{"roleIds", "search"}, new Object[]{TECHNICIAN_ROLE_IDS, likeValue(search)});
    }

    /**
     * Only ticket pools are returned. The sort words are not bound as parameters; direction turns
     * each into the literal asc or desc, so no other text reaches the HQL.
     */
    public List<UserRoleGroup> getAllTicketPools(String groupDescending, String userFirstDescending) {
        return (List<UserRoleGroup>) getHibernateTemplate().find("select urg from UserRoleGroup as urg" +
                " left join urg.userRole as ur left join ur.user as u left join urg.group as g" +
                " where urg.userRole is null" +
                " order by g.name " + direction(groupDescending) + ", u.firstName " + direction(userFirstDescending));
    }

    /**
     * Includes inactive roles, unlike getUserRoleGroupByUserId.
     */
    public List<UserRoleGroup> getAllUserRoleGroupByUserId(Integer userId) {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " join urg.userRole as ur left join urg.group as g" +
                " where ur.user.id = :userId order by g.name, ur.role.id", "userId", userId);
    }

    /**
     * Picks rows with no group that no ticket and no ticket template is assigned to, so no
     * assignment loses its target. Each row is deleted through deleteUserRoleGroup, so the owning
     * user role's collection is updated too.
     */
    public void cleanupUserRoleGroup() {
        List<UserRoleGroup> orphans = (List<UserRoleGroup>) getHibernateTemplate().find("select urg from UserRoleGroup as urg" +
                " where urg.group is null" +
                " and not exists (select t.id from Ticket as t where t.assignedTo = urg)" +
                " and not exists (select tt.id from TicketTemplate as tt where tt.assignedTo = urg)");
        for (UserRoleGroup urg : orphans) {
            deleteUserRoleGroup(urg);
        }
    }

    public List<UserRoleGroup> getAllUserRoleGroup() {
        return (List<UserRoleGroup>) getHibernateTemplate().find("select urg from UserRoleGroup as urg order by urg.id");
    }

    /**
     * The group's ticket pool is returned alongside its active managers and technicians.
     */
    public List<UserRoleGroup> getAssignableUserRoleGroupByGroupId(Integer groupId) {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " left join urg.userRole as ur left join ur.user as u" +
                " where urg.group.id = :groupId and " + ASSIGNABLE +
                " order by u.lastName, u.firstName",
                new String[]{"groupId", "roleIds"}, new Object[]{groupId, TECHNICIAN_ROLE_IDS});
    }

    /**
     * Applies the same filter as getAssignableUserRoleGroupByGroupId across all groups, in group
     * name order.
     */
    public List<UserRoleGroup> getAllAssignableUserRoleGroups() {
        return (List<UserRoleGroup>) getHibernateTemplate().findByNamedParam("select urg from UserRoleGroup as urg" +
                " left join urg.userRole as ur left join ur.user as u left join urg.group as g" +
                " where " + ASSIGNABLE + " order by g.name, u.lastName, u.firstName", "roleIds", TECHNICIAN_ROLE_IDS);
    }

    /**
     * Example: "  Smith " becomes "%smith%". The queries lower-case the columns to match.
     */
    private String likeValue(String search) {
        return "%" + search.trim().toLowerCase() + "%";
    }

    /**
     * Only "desc" or "true", in any case and with surrounding spaces trimmed, give desc. Null,
     * blank or any other text gives asc.
     */
    private String direction(String descending) {
        return "desc".equalsIgnoreCase(StringUtils.trimToEmpty(descending))
                || "true".equalsIgnoreCase(StringUtils.trimToEmpty(descending)) ? "desc" : "asc";
    }

    /**
     * Returns null on an empty list.
     */
    private UserRoleGroup first(List<UserRoleGroup> userRoleGroups) {
        if (userRoleGroups.size() > 0) {
            return userRoleGroups.get(0);
        }
        return null;
    }
}

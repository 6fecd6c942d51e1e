/*
 * Reads and writes UserRole rows through Spring's HibernateTemplate: lookups by id or by user and
 * role, user lookups through an active role, saves, soft deactivation and deletion. Deletion first
 * takes the role out of its user's loaded role collection, so that in-memory collection no longer
 * holds the deleted row. Lookups that must yield a single row read a list and return its first
 * element, or null when the list is empty.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.UserRoleDao;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateUserRoleDao extends HibernateDaoSupport implements UserRoleDao {

    public UserRole getUserRoleById(Integer id) {
        return getHibernateTemplate().get(UserRole.class, id);
    }

    /**
     * If the role has a user, the role is removed from that user's role collection before the
     * delete runs. A role with no user goes straight to the delete.
     */
    public void deleteUserRole(UserRole userRole) {
        if (userRole.getUser() != null) {
            userRole.getUser().getUserRoles().remove(userRole);
        }
        getHibernateTemplate().delete(userRole);
    }

    /**
     * The order by active desc, then id, makes an active row win when the same user holds the same
     * role more than once, and the lowest id wins among equals. Example: row 7 is inactive and row
     * 9 is active, so row 9 is returned.
     */
    public UserRole getUserRoleByUserIdAndRoleId(Integer userId, Integer roleId) {
        List<UserRole> userRoles = (List<UserRole>) getHibernateTemplate().findByNamedParam("select ur from UserRole as ur" +
                " where ur.user.id = :userId and ur.role.id = :roleId order by ur.active desc, ur.id",
                new String[]{"userId", "roleId"}, new Object[]{userId, roleId});
        if (userRoles.size() > 0) {
            return userRoles.get(0);
        }
        return null;
    }

    /**
     * Only active role rows count. The query has no order by, so when several rows match, the
     * first row the database returns is used.
     */
    public User getUserByUserNameAndRoleId(String username, Integer roleId) {
        return firstUser((List<User>) getHibernateTemplate().findByNamedParam("select ur.user from UserRole as ur" +
                " where ur.user.loginId = :username and ur.role.id = :roleId and ur.active = true",
                new String[]{"username", "roleId"}, new Object[]{username, roleId}));
    }

    public User getUserByEmailAndRoleId(String email, Integer roleId) {
        return firstUser((List<User>) getHibernateTemplate().findByNamedParam("select ur.user from UserRole as ur" +
                " where ur.user.email = :email and ur.role.id = :roleId and ur.active = true",
                new String[]{"email", "roleId"}, new Object[]{email, roleId}));
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * The row is kept and only its active flag is cleared. Queries that filter on active skip it,
     * while getUserRoleByUserIdAndRoleId can still find it, sorted after any active row.
     */
    public void inactivateUserRole(UserRole userRole) {
        userRole.setActive(false);
        getHibernateTemplate().saveOrUpdate(userRole);
    }

    public void saveUserRole(UserRole userRole) {
        getHibernateTemplate().saveOrUpdate(userRole);
    }

    public List<UserRole> getAll() {
        return (List<UserRole>) getHibernateTemplate().find("select ur from UserRole as ur order by ur.id");
    }

    /**
     * Makes the same saveOrUpdate call as saveUserRole.
     */
    public void save(UserRole userRole) {
        getHibernateTemplate().saveOrUpdate(userRole);
    }

    /**
     * Returns null on an empty list instead of throwing.
     */
    private User firstUser(List<User> users) {
        if (users.size() > 0) {
            return users.get(0);
        }
        return null;
    }
}

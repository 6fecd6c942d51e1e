/*
 * Declares user role storage: lookup by id or by user and role ids, finding a user by username or
 * email within a role, flushing, inactivating, deleting, saving and listing all roles.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;

public interface UserRoleDao {
    UserRole getUserRoleById(Integer id);

    void deleteUserRole(UserRole userRole);

    UserRole getUserRoleByUserIdAndRoleId(Integer userId, Integer roleId);

    User getUserByUserNameAndRoleId(String username, Integer roleId);

    User getUserByEmailAndRoleId(String email, Integer roleId);

    void flush();

    /**
     * Inactivation is a separate operation from deleteUserRole, so callers choose between the two.
     */
    void inactivateUserRole(UserRole userRole);

    void saveUserRole(UserRole userRole);

    List<UserRole> getAll();

    /**
     * A second save entry point beside saveUserRole with the same parameter type.
     */
    void save(UserRole userRole);
}

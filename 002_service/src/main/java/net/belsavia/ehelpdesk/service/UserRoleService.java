/*
 * Declares access to user role records: lookup by id or by user and role ids, listing, saving and
 * deleting, and finding a user by username or email together with a role id.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;

public interface UserRoleService {

	UserRole getUserRoleById(Integer id);
	void deleteUserRole(UserRole userRole);
	UserRole getUserRoleByUserIdAndRoleId(Integer userId, Integer RoleId);
	User getUserByUserNameAndRoleId(String username, Integer roleId);
	User getUserByEmailAndRoleId(String email, Integer roleId);
	void flush();
	List<UserRole> getAll();
	void save(UserRole userRole);
}

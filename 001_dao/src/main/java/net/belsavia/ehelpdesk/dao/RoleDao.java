/*
 * Declares Role queries: all roles, lookup by id, by name or by user id, and the subsets named
 * MngAndTech, NonAdmin and Group. The only write is saveOnly.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Role;

public interface RoleDao {

	public List<Role> getRoles();
	
	public List<Role> getMngAndTechRoles();

	public Role getRoleById(Integer roleId);

	public Role getRoleByName(String name);
	
	public List<Role> getNonAdminRoles();
	
	public void saveOnly(Role role);
	
	public List<Role> getGroupRoles();
	
	public List<Role> getRolesByUserId(Integer userId);
}

/*
 * Declares role lookups: an init step, the full list, and lookups by id or by name.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Role;

public interface RoleService {

    void init();

    List<Role> getRoles();

    Role getRoleById(Integer roleId);

    Role getRoleByName(String name);
}

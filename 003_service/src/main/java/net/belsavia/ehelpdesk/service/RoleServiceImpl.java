/*
 * Maps the fixed role ids to their names and, through init, inserts each role whose name is not
 * stored yet. The getters pass straight to the role DAO.
 */
package net.belsavia.ehelpdesk.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.RoleDao;
import net.belsavia.ehelpdesk.domain.Role;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoleServiceImpl implements RoleService {

    private static final Log log = LogFactory.getLog(RoleServiceImpl.class);

    /**
     * A LinkedHashMap, so init walks and creates the roles in the order they are put here, admin
     * first.
     */
    private static final Map<Integer, String> ROLE_NAMES = new LinkedHashMap<Integer, String>();

    static {
        ROLE_NAMES.put(Role.ROLE_ADMIN_ID, "ROLE_ADMIN");
        ROLE_NAMES.put(Role.ROLE_MANAGER_ID, "ROLE_MANAGER");
        ROLE_NAMES.put(Role.ROLE_TECHNICIAN_ID, "ROLE_TECHNICIAN");
        ROLE_NAMES.put(Role.ROLE_USER_ID, "ROLE_USER");
        ROLE_NAMES.put(Role.ROLE_MEMBER_ID, "ROLE_MEMBER");
        ROLE_NAMES.put(Role.ROLE_WFPARTICIPANT_ID, "ROLE_WFPARTICIPANT");
    }

    private RoleDao roleDao;

    public void init() {
        for (Map.Entry<Integer, String> roleName : ROLE_NAMES.entrySet()) {
            // The check is by name, not id: a stored role with this name under another id counts
            // as present. Only missing names are saved, with the id taken from Role.
            if (roleDao.getRoleByName(roleName.getValue()) == null) {
                log.info("creating role " + roleName.getValue());
                Role role = new Role();
                role.setId(roleName.getKey());
                role.setName(roleName.getValue());
                roleDao.saveOnly(role);
            }
        }
    }

    public List<Role> getRoles() {
        return roleDao.getRoles();
    }

    public Role getRoleById(Integer roleId) {
        return roleDao.getRoleById(roleId);
    }

    public Role getRoleByName(String name) {
        return roleDao.getRoleByName(name);
    }

    public void setRoleDao(RoleDao roleDao) {
        this.roleDao = roleDao;
    }
}

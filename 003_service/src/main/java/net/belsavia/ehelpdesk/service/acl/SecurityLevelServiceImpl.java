/*
 * Manages security levels, each a name paired with a PermissionActors set of roles, and persists
 * them through the DAO. init seeds two levels by name when they are missing: one for technicians
 * and managers, and a wider one that adds workflow participants, users and members. The other
 * methods pass straight through to the DAO.
 */
package net.belsavia.ehelpdesk.service.acl;

import java.util.List;

import net.belsavia.ehelpdesk.dao.acl.SecurityLevelDao;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.acl.PermissionActors;
import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;
import net.belsavia.ehelpdesk.service.RoleService;

public class SecurityLevelServiceImpl implements SecurityLevelService {

    private RoleService roleService;
    private SecurityLevelDao securityLevelDao;

    /**
     * These names double as lookup keys. init finds existing levels by these exact strings, so
     * changing one makes init create a new level instead of reusing the stored one.
     */
    public static String techsOnlySecurityLevelName = "Technicians Only";
    public static String usersAndTechsSecurityLevelName = "Users and Technicians";


    /**
     * Each level is created only when findByName returns null, so repeated calls add nothing new.
     * roleService and securityLevelDao must be set before this runs.
     */
    public void init() {
        SecurityLevel techsOnly = findByName(techsOnlySecurityLevelName);
        if(techsOnly == null) {
            SecurityLevel sl = new SecurityLevel();
            sl.setName(techsOnlySecurityLevelName);

            PermissionActors pa = new PermissionActors();
            Role techRole = roleService.getRoleByName("ROLE_TECHNICIAN");
            Role mgrRole = roleService.getRoleByName("ROLE_MANAGER");
            pa.addRole(techRole, mgrRole);

            sl.setPermissionActors(pa);
            save(sl);
        }

        SecurityLevel usersAndTechs = findByName(usersAndTechsSecurityLevelName);
        if(usersAndTechs == null) {
            SecurityLevel sl = new SecurityLevel();
            sl.setName(usersAndTechsSecurityLevelName);

            PermissionActors pa = new PermissionActors();
            Role techRole = roleService.getRoleByName("ROLE_TECHNICIAN");
            Role mgrRole = roleService.getRoleByName("ROLE_MANAGER");
            Role wfpRole = roleService.getRoleByName("ROLE_WFPARTICIPANT");
            Role userRole = roleService.getRoleByName("ROLE_USER");
            Role memberRole = roleService.getRoleByName("ROLE_MEMBER");
            pa.addRole(techRole, mgrRole, wfpRole, userRole, memberRole);

            sl.setPermissionActors(pa);
            save(sl);
        }
    }

    public List<SecurityLevel> findAll() {
        return securityLevelDao.findAll();
    }

    public SecurityLevel findById(Integer id) {
        return securityLevelDao.findById(id);
    }

    public void save(SecurityLevel sl) {
        securityLevelDao.save(sl);
    }

    public SecurityLevel findByName(String name) {
        return securityLevelDao.findByName(name);
    }


    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    public void setSecurityLevelDao(SecurityLevelDao securityLevelDao) {
        this.securityLevelDao = securityLevelDao;
    }
}

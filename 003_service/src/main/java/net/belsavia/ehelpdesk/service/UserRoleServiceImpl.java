/*
 * Service for user-role records that sends lookups and saves straight to UserRoleDao and handles
 * deletion itself. Deletion first tries to delete each of the role's user-role-group records
 * through UserRoleGroupService. The user role is removed only if every one of those records was
 * deleted; otherwise it is marked inactive.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.List;

import net.belsavia.ehelpdesk.dao.UserRoleDao;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserRoleServiceImpl implements UserRoleService {

    private static final Log log = LogFactory.getLog(UserRoleServiceImpl.class);

    private UserRoleDao userRoleDao;
    private UserRoleGroupService userRoleGroupService;

    public UserRole getUserRoleById(Integer id) {
        return userRoleDao.getUserRoleById(id);
    }

    public void deleteUserRole(UserRole userRole) {
        boolean removable = true;
        // Iterating over a copy keeps the loop independent of any change the deletes make to the
        // role's own collection. Every record is tried, even after one has been refused.
        for (UserRoleGroup userRoleGroup : new ArrayList<UserRoleGroup>(userRole.getUserRoleGroups())) {
            if (!userRoleGroupService.delete(userRoleGroup)) {
                removable = false;
            }
        }
        // One refused record, such as a ticket pool or a record with tickets, is enough to keep
        // the role and inactivate it. Records already deleted in the loop stay deleted.
        if (removable) {
            userRoleDao.deleteUserRole(userRole);
        } else {
            log.info("user role " + userRole.getId() + " is in use, setting as inactive");
            userRoleDao.inactivateUserRole(userRole);
        }
    }

    public UserRole getUserRoleByUserIdAndRoleId(Integer userId, Integer roleId) {
        return userRoleDao.getUserRoleByUserIdAndRoleId(userId, roleId);
    }

    public User getUserByUserNameAndRoleId(String username, Integer roleId) {
        return userRoleDao.getUserByUserNameAndRoleId(username, roleId);
    }

    public User getUserByEmailAndRoleId(String email, Integer roleId) {
        return userRoleDao.getUserByEmailAndRoleId(email, roleId);
    }

    public void flush() {
        userRoleDao.flush();
    }

    public List<UserRole> getAll() {
        return userRoleDao.getAll();
    }

    public void save(UserRole userRole) {
        userRoleDao.save(userRole);
    }

    public void setUserRoleDao(UserRoleDao userRoleDao) {
        this.userRoleDao = userRoleDao;
    }

    public void setUserRoleGroupService(UserRoleGroupService userRoleGroupService) {
        this.userRoleGroupService = userRoleGroupService;
    }
}

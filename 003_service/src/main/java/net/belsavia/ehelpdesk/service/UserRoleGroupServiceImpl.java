/*
 * Service layer for user-role-group records that forwards almost every call unchanged to
 * UserRoleGroupDao. Two methods add their own logic. delete refuses to remove a record that has no
 * user role or that still has tickets, asking TicketService for the count.
 * clearNotificationsForUser removes pending email notifications addressed to a user. The three
 * collaborators are injected through setters and are not checked; delete needs ticketService, and
 * clearNotificationsForUser needs emailNotificationDao.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.dao.EmailNotificationDao;
import net.belsavia.ehelpdesk.dao.UserRoleGroupDao;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserRoleGroupServiceImpl implements UserRoleGroupService {

    private static final Log log = LogFactory.getLog(UserRoleGroupServiceImpl.class);

    private UserRoleGroupDao userRoleGroupDao;
    private EmailNotificationDao emailNotificationDao;
    /**
     * Used only by delete, to count the tickets assigned to a record before removing it.
     */
    private TicketService ticketService;

    public List<UserRoleGroup> getUserRoleGroup() {
        return userRoleGroupDao.getUserRoleGroup();
    }

    public List<UserRoleGroup> getAllUserRoleGroup() {
        return userRoleGroupDao.getAllUserRoleGroup();
    }

    public List<UserRoleGroup> getUserRoleGroupByGroupId(Integer groupId) {
        return userRoleGroupDao.getUserRoleGroupByGroupId(groupId);
    }

    public List<UserRoleGroup> getManagerTechnicianUserRoleGroupByGroupId(Group group) {
        return userRoleGroupDao.getManagerTechnicianUserRoleGroupByGroupId(group);
    }

    public List<UserRoleGroup> getUserRoleGroupSelectionByGroupId(Integer groupId) {
        return userRoleGroupDao.getUserRoleGroupSelectionByGroupId(groupId);
    }

    public List<User> getTechnicianByGroupId(Integer groupId) {
        return userRoleGroupDao.getTechnicianByGroupId(groupId);
    }

    public List<UserRoleGroup> getUserRoleGroupByUserId(Integer userId) {
        return userRoleGroupDao.getUserRoleGroupByUserId(userId);
    }

    public UserRoleGroup getUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId) {
        return userRoleGroupDao.getUserRoleGroupByUserIdAndGroupId(userId, groupId);
    }

    public List<UserRoleGroup> getUserRoleGroupByUserIdRoleId(Integer userId, Integer roleId) {
        return userRoleGroupDao.getUserRoleGroupByUserIdRoleId(userId, roleId);
    }

    public UserRoleGroup getUserRoleGroupById(Integer id) {
        return userRoleGroupDao.getUserRoleGroupById(id);
    }

    public UserRole getUserRoleByUserIdRoleId(Integer userId, Integer roleId) {
        return userRoleGroupDao.getUserRoleByUserIdRoleId(userId, roleId);
    }

    /**
     * Removes the record with no checks at all; delete further down is the variant that first
     * rules out ticket pools and records with tickets.
     */
    public void deleteUserRoleGroup(UserRoleGroup userRoleGroup) {
        userRoleGroupDao.deleteUserRoleGroup(userRoleGroup);
    }

    public void saveUserRoleGroup(UserRoleGroup userRoleGroup) {
        userRoleGroupDao.saveUserRoleGroup(userRoleGroup);
    }

    public UserRoleGroup getTicketPoolByGroupId(Integer groupId) {
        return userRoleGroupDao.getTicketPoolByGroupId(groupId);
    }

    public List<UserRoleGroup> getAllTicketPool(String role, String groupId) {
        return userRoleGroupDao.getAllTicketPools(role, groupId);
    }

    public UserRoleGroup getAnyUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId) {
        return userRoleGroupDao.getAnyUserRoleGroupByUserIdAndGroupId(userId, groupId);
    }

    public Integer getTechnicianCount() {
        return userRoleGroupDao.getTechnicianCount();
    }

    public Integer getWFParticipantCount() {
        return userRoleGroupDao.getWFParticpantCount();
    }

    public List<User> getTechnicianAsUsers(String searchString) {
        return userRoleGroupDao.getTechnicianAsUsers(searchString);
    }

    public void flush() {
        userRoleGroupDao.flush();
    }

    public UserRoleGroup getUserRoleGroupByUserIdGroupIdRoleId(Integer userId, Integer groupId, Integer roleId) {
        return userRoleGroupDao.getUserRoleGroupByUserIdGroupIdRoleId(userId, groupId, roleId);
    }

    public List<UserRoleGroup> getAssignableUserRoleGroups(String searchString, Integer from, Integer limit) {
        return userRoleGroupDao.getAssignableUserRoleGroups(searchString, from, limit);
    }

    public int getAssignableUserRoleGroupCount(String searchString) {
        return userRoleGroupDao.getAssignableUserRoleGroupCount(searchString);
    }

    public List<UserRoleGroup> getAllUserRoleGroupByUserId(Integer userId) {
        return userRoleGroupDao.getAllUserRoleGroupByUserId(userId);
    }

    public void cleanupUserRoleGroup() {
        userRoleGroupDao.cleanupUserRoleGroup();
    }

    /**
     * Returns true only when the record was handed to the DAO for deletion.
     * UserRoleServiceImpl.deleteUserRole reads a false result as "keep the role and inactivate it
     * instead", so this method must return false for every refusal rather than throw.
     */
    public boolean delete(UserRoleGroup userRoleGroup) {
        // A missing user role is what marks a ticket pool here, so such records are never removed
        // by this method.
        if (userRoleGroup.getUserRole() == null) {
            log.info("user role group " + userRoleGroup.getId() + " is a ticket pool and cannot be deleted");
            return false;
        }
        // Any count above zero blocks deletion; for example, a single ticket still assigned to
        // this record's id keeps the record.
        if (ticketService.getTicketsByUrgIdCount(userRoleGroup.getId()) > 0) {
            log.info("user role group " + userRoleGroup.getId() + " has tickets assigned and cannot be deleted");
            return false;
        }
        userRoleGroupDao.deleteUserRoleGroup(userRoleGroup);
        return true;
    }

    public void clearNotificationsForUser(User user) {
        if (user == null || StringUtils.isBlank(user.getEmail())) {
            return;
        }
        for (EmailNotification notification : emailNotificationDao.findBySentDateNullAndErrorDateNull()) {
            // StringUtils.trim returns null for a null to-address, and equalsIgnoreCase(null) is
            // false, so notifications without an address are kept.
            if (user.getEmail().trim().equalsIgnoreCase(StringUtils.trim(notification.getToAddress()))) {
                emailNotificationDao.delete(notification);
            }
        }
    }

    public List<UserRoleGroup> getAssignableUserRoleGroupByGroupId(Integer groupId) {
        return userRoleGroupDao.getAssignableUserRoleGroupByGroupId(groupId);
    }

    public List<UserRoleGroup> getAllAssignableUserRoleGroups() {
        return userRoleGroupDao.getAllAssignableUserRoleGroups();
    }

    /**
     * Setter injection; a collaborator left unset fails with a NullPointerException on first use.
     */
    public void setUserRoleGroupDao(UserRoleGroupDao userRoleGroupDao) {
        this.userRoleGroupDao = userRoleGroupDao;
    }

    public void setEmailNotificationDao(EmailNotificationDao emailNotificationDao) {
        this.emailNotificationDao = emailNotificationDao;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }
}

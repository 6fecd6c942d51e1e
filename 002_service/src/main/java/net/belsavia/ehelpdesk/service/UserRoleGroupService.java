/*
 * Declares lookups and maintenance for user-role-group records, which tie a user, a role and a
 * group together. Most queries take Integer ids for user, group or role and return one record or a
 * list, while a few return users directly. The paged assignable query pairs with a count for the
 * same search string. The flush and cleanup methods take no arguments.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

public interface UserRoleGroupService {
	List<UserRoleGroup> getUserRoleGroup();
    List<UserRoleGroup> getAllUserRoleGroup();
	List<UserRoleGroup> getUserRoleGroupByGroupId(Integer groupId);
	/**
	 * Unlike the neighbouring lookups, this one takes a Group object rather than a group id.
	 */
	List<UserRoleGroup> getManagerTechnicianUserRoleGroupByGroupId(Group group);
    List<UserRoleGroup> getUserRoleGroupSelectionByGroupId(Integer groupId);
	List<User> getTechnicianByGroupId(Integer groupId);
	List<UserRoleGroup> getUserRoleGroupByUserId(Integer userId);
	UserRoleGroup getUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId);
    List<UserRoleGroup> getUserRoleGroupByUserIdRoleId(Integer userId, Integer roleId);
	UserRoleGroup getUserRoleGroupById(Integer id);
	UserRole getUserRoleByUserIdRoleId(Integer userId, Integer roleId);
	void deleteUserRoleGroup(UserRoleGroup userRoleGroup);
	void saveUserRoleGroup(UserRoleGroup userRoleGroup);
	UserRoleGroup getTicketPoolByGroupId(Integer groupId);
	/**
	 * Both role and groupId are passed as Strings here, while the other lookups use Integer ids.
	 */
	List<UserRoleGroup> getAllTicketPool(String role, String groupId);
	/**
	 * Shares its parameters and return type with getUserRoleGroupByUserIdAndGroupId, but is
	 * declared as a separate operation.
	 */
	UserRoleGroup getAnyUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId);
    Integer getTechnicianCount();
    Integer getWFParticipantCount();
    List<User> getTechnicianAsUsers(String searchString);
    void flush();
    UserRoleGroup getUserRoleGroupByUserIdGroupIdRoleId(Integer userId, Integer groupId, Integer roleId);
    /**
     * Takes a start offset and a page size. getAssignableUserRoleGroupCount with the same
     * searchString gives the total for paging; for example, from 20 with limit 10 asks for the
     * third page of ten.
     */
    List<UserRoleGroup> getAssignableUserRoleGroups(String searchString, Integer from, Integer limit);
    int getAssignableUserRoleGroupCount(String searchString);
    List<UserRoleGroup> getAllUserRoleGroupByUserId(Integer userId);
    void cleanupUserRoleGroup();
    /**
     * Returns a boolean, whereas deleteUserRoleGroup returns nothing, so only this variant reports
     * an outcome.
     */
    boolean delete( UserRoleGroup userRoleGroup );
	void clearNotificationsForUser(User user);

    List<UserRoleGroup> getAssignableUserRoleGroupByGroupId(Integer groupId);
    List<UserRoleGroup> getAllAssignableUserRoleGroups();
}

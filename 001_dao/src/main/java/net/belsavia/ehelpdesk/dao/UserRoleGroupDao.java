package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

public interface UserRoleGroupDao {

    public List<UserRoleGroup> getUserRoleGroup();

    public UserRoleGroup getUserRoleGroupById(Integer id);

    /**
     * Gets the user role groups of a group.
     * @param id - group id
     */
    public List<UserRoleGroup> getUserRoleGroupByGroupId(Integer id);

    /**
     * Gets the manager and technician user role groups of a group.
     * @param group - the group
     */
    public List<UserRoleGroup> getManagerTechnicianUserRoleGroupByGroupId(Group group);


    /**
     * Gets the user role groups of a group that can be selected as ticket assignment.
     * @param groupId - group id
     */
    public List<UserRoleGroup> getUserRoleGroupSelectionByGroupId(Integer groupId);


    public UserRoleGroup getUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId);


    public UserRoleGroup getAnyUserRoleGroupByUserIdAndGroupId(Integer userId, Integer groupId);

    public List<UserRoleGroup> getUserRoleGroupByUserId(Integer userId);

    public List<UserRoleGroup> getUserRoleGroupByUserIdRoleId(Integer userId, Integer roleId);

    public void deleteUserRoleGroup(UserRoleGroup urg);

    public void saveUserRoleGroup(UserRoleGroup urg);

    public List<User> getTechnicianByGroupId(Integer id);

    public UserRole getUserRoleByUserIdRoleId(Integer uId, Integer rId);

    public UserRoleGroup getTicketPoolByGroupId(Integer groupId);

    public Integer getTechnicianCount();
    
    public void flush();

    public UserRoleGroup getUserRoleGroupByUserIdGroupIdRoleId(Integer userId, Integer groupId, Integer roleId);

    public List<UserRoleGroup> getAssignableUserRoleGroups(String search, Integer firstResult, Integer maxResults);

    int getAssignableUserRoleGroupCount(String search);

    List<User> getTechnicianAsUsers(String search);

    List<UserRoleGroup> getAllTicketPools(String groupDescending, String userFirstDescending);

    List<UserRoleGroup> getAllUserRoleGroupByUserId(Integer userId);

    void cleanupUserRoleGroup();

    List<UserRoleGroup> getAllUserRoleGroup();

    List<UserRoleGroup> getAssignableUserRoleGroupByGroupId(Integer groupId);

    List<UserRoleGroup> getAllAssignableUserRoleGroups();

    Integer getWFParticpantCount();
}

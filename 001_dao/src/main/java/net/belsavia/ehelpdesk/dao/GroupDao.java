/*
 * Declares persistence and queries for Group entities. Groups can be found by id, by name, by tech
 * id, by manager id, by asset tracker type, or by user id through UserRoleGroup. It also declares
 * a GroupSearch search, a duplicate-name check, a count, save, delete and flush.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.common.utils.GroupSearch;
import net.belsavia.ehelpdesk.domain.Group;

public interface GroupDao {

    public List<Group> getGroups();

    public Group getGroupById(Integer groupId);

    public List<Group> getGroupsByTechId(Integer techId);
    
    public List<Group> getGroupsByManagerId(Integer managerId);

    public void saveGroup(Group group);

    /**
     * Takes a plain Object rather than a Group.
     */
    public void deleteGroup(Object obj);

    public List<Group> searchGroup(GroupSearch searchData);

    public boolean hasDuplicateGroupName(Group group);

    public Group getGroupByName(String name);

    public void flush();

    public List<Group> getGroupsByAssetTrackerType(String assetTrackerType);

    public int getGroupCount();

    public List<Group> getAllGroups();
    
    public List<Group> getGroupsByUserIdViaUserRoleGroup(Integer userId);
}

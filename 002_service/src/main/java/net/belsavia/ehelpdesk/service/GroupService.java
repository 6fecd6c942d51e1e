/*
 * Declares the contract for Group records. Groups can be listed, or looked up by id, by name, by
 * technician or manager user id, by asset tracker type or through user-role-group membership.
 * Search goes through GroupSearch, alongside save and delete. Deletion is direct through
 * deleteGroup, or guarded through deleteGroupIfUnused and groupCanBeDeleted, which return
 * booleans.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;

import net.belsavia.ehelpdesk.common.utils.GroupSearch;
import net.belsavia.ehelpdesk.domain.Group;

public interface GroupService {
    List<Group> getGroups();

    Group getGroupById(Integer id);

    List<Group> getGroupsByTechId(Integer userId);

    List<Group> getGroupsByManagerId(Integer userId);

    void saveGroup(Group group);

    void deleteGroup(Group group);

    List<Group> searchGroup(GroupSearch groupSearch);

    boolean hasDuplicateGroupName(Group group);

    Group getGroupByName(String name);

    Integer getGroupCount();

    List<Group> getGroupsByAssetTrackerType(String assetTrackerTypeName);

    void flush();

    List<Group> getAllGroups();

    boolean deleteGroupIfUnused(Group group);

    boolean groupCanBeDeleted(Group group);

    void disableGroupwiseIntegrationForAllGroups();

    List<Group> getGroupsByUserIdViaUserRoleGroup(Integer userId);

    boolean hasCustomSurveys(int id);

}

/*
 * Declares the contract for Assignment records, which are queried by combinations of Location,
 * Group, Category and CategoryOption. Callers can page, filter and sort assignments and count
 * them, and list the groups and categories available at a location. They can also resolve the
 * UserRoleGroup entries for a four-part combination and build a JSONObject store for a user's
 * view. The flush and clear calls sit beside save and delete and take no arguments.
 */
package net.belsavia.ehelpdesk.service;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.filter.AssignmentFilter;

import org.json.JSONObject;

public interface AssignmentService {

    Assignment getById(Integer id);

    List<Group> getGroupListByLocationId(Integer locationId);

    List<Category> getCategoryListByLocationIdAndGroupId(Integer locationId, Integer groupId);

    void save(Assignment assignment);

    boolean delete(Assignment assignment);

    int getCountByCategoryOption(CategoryOption categoryOption);

    /**
     * The start and limit arguments select a page, and sortOrder maps a sort key to a Boolean
     * direction. getAssignmentCount takes the same filter and search string, so a page can be
     * paired with its total.
     */
    List<Assignment> getAssignments(AssignmentFilter assignmentFilter, String searchStr,
                                    Integer start, Integer limit, Map<String, Boolean> sortOrder);

    int getAssignmentCount(AssignmentFilter assignmentFilter, String searchStr);

    /**
     * This overload of getAssignments is chosen by its four domain-object parameters and returns
     * UserRoleGroup entries rather than paged Assignment records.
     */
    List<UserRoleGroup> getAssignments(Location location, Group group, Category category, CategoryOption categoryOption);

    List<UserRoleGroup> getMoreBetterAssignments(Location location, Group group, Category category, CategoryOption categoryOption);

    List<Assignment> getByCatOptAndLocation(CategoryOption categoryOption, Location location);

    void flush();

    void clear();

    List<Assignment> getMatchingAssignments(Assignment assignment);

    List<Assignment> getAll();

    List<Assignment> getAssignmentList(Location location, Group group, Category category, CategoryOption categoryOption);

    /**
     * Returns an org.json JSONObject. Paging and sorting arrive as Integers (sortCol, sortDir,
     * startValue) and isEdit as a primitive flag, and any Exception may propagate to the caller.
     */
    JSONObject getMoreBetterAssignmentStore(User user, Integer groupId, Integer locationId, Integer sortCol, Integer sortDir, Integer startValue, boolean isEdit) throws Exception;
}

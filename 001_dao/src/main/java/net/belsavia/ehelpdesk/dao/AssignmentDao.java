package net.belsavia.ehelpdesk.dao;

import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.filter.AssignmentFilter;

public interface AssignmentDao {

    public Assignment getById(Integer assignmentId);

    public void save(Assignment assignment);

    public void delete(Assignment assignment);

    public List<Group> getGroupListByLocationId(Integer locId);

    List<Category> getCategoryListByLocationIdAndGroupId(Integer locationId, Integer groupId);


    /**
     * Returns all categories assigned to the specified user through assignments.
     * @param userRoleGroupId Specified user
     * @return List of categories assigned to the specified user
     */
    public List<Category> getCategoryListAssignedToUserByUrgId(Integer userRoleGroupId);


    /**
     * Returns all category options assigned to the specified user through assignments.
     * @param userRoleGroupId Specified user
     * @param categoryId Specified category
     * @return List of category options assigned to the specified user
     */
    public List<CategoryOption> getCategoryOptionListAssignedToUserByUrgIdAndCategoryId(Integer userRoleGroupId, Integer categoryId);

    public void deleteList(List assignmentList);

    public int getCountByCategoryOption(CategoryOption categoryOption);

    List<Assignment> getAssignments(AssignmentFilter filter, String searchStr, Integer start, Integer resultsPerPage, Map<String, Boolean> sortMap);

    int getAssignmentCount(AssignmentFilter filter, String searchStr);

    /***
     * One of the following assignment will always be unique and will be used as criteria
     * when returning distinct UserRoleGroup items (users).
     * The order of priority is based on the order of the parameters. The earlier the more important it is.
     * @param location not null
     * @param group null if location is null
     * @param category null if group is null
     * @param option null if category is null
     */
    public List<UserRoleGroup> getAssignments(Location location, Group group, Category category, CategoryOption option);

    List<Assignment> getByCatOptAndLocation(CategoryOption catOpt, Location location);

    List<Assignment> getByCatOpt(CategoryOption catOpt);

    List<Assignment> getByCatAndLoc(Category category, Location location);

    List<Assignment> getByCat(Category category);

    List<Assignment> getByGroupAndLoc(Group group, Location location);

    List<Assignment> getByGroup(Group group);

    void flush();

    void clear();

    List<Assignment> getMatchingAssignments(Assignment assignment);

    List<Assignment> getAll();
}

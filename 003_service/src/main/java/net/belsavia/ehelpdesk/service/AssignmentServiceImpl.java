/*
 * Works out who a ticket can be assigned to. Plain lookups go straight to the AssignmentDao.
 * getMoreBetterAssignments goes from the most specific key, category option, to the least
 * specific, group, and takes the first level that yields active entries.
 * getMoreBetterAssignmentStore combines that result with the group's ticket pool, its assignable
 * members and the ticket's current assignee, and returns them as a JSON store for a selection
 * list. The DAOs and the TicketService arrive through setters and must be set before use.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.AssignmentDao;
import net.belsavia.ehelpdesk.dao.CategoryDao;
import net.belsavia.ehelpdesk.dao.CategoryOptionDao;
import net.belsavia.ehelpdesk.dao.GroupDao;
import net.belsavia.ehelpdesk.dao.LocationDao;
import net.belsavia.ehelpdesk.dao.UserRoleGroupDao;
import net.belsavia.ehelpdesk.domain.Assignment;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.filter.AssignmentFilter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentServiceImpl implements AssignmentService {

    private AssignmentDao assignmentDao;
    private LocationDao locationDao;
    private GroupDao groupDao;
    private CategoryDao categoryDao;
    private CategoryOptionDao categoryOptionDao;
    private UserRoleGroupDao userRoleGroupDao;
    private TicketService ticketService;

    public Assignment getById(Integer id) {
        return assignmentDao.getById(id);
    }

    public List<Group> getGroupListByLocationId(Integer locationId) {
        return assignmentDao.getGroupListByLocationId(locationId);
    }

    public List<Category> getCategoryListByLocationIdAndGroupId(Integer locationId, Integer groupId) {
        return assignmentDao.getCategoryListByLocationIdAndGroupId(locationId, groupId);
    }

    public void save(Assignment assignment) {
        assignmentDao.save(assignment);
    }

    public boolean delete(Assignment assignment) {
        // A null assignment, or one without an id, gets false and the DAO is not called. True
        // means the DAO delete returned.
        if (assignment == null || assignment.getId() == null) {
            return false;
        }
        assignmentDao.delete(assignment);
        return true;
    }

    public int getCountByCategoryOption(CategoryOption categoryOption) {
        return assignmentDao.getCountByCategoryOption(categoryOption);
    }

    public List<Assignment> getAssignments(AssignmentFilter assignmentFilter, String searchStr,
                                           Integer start, Integer limit, Map<String, Boolean> sortOrder) {
        return assignmentDao.getAssignments(assignmentFilter, searchStr, start, limit, sortOrder);
    }

    public int getAssignmentCount(AssignmentFilter assignmentFilter, String searchStr) {
        return assignmentDao.getAssignmentCount(assignmentFilter, searchStr);
    }

    public List<UserRoleGroup> getAssignments(Location location, Group group, Category category,
                                              CategoryOption categoryOption) {
        return assignmentDao.getAssignments(location, group, category, categoryOption);
    }

    public List<UserRoleGroup> getMoreBetterAssignments(Location location, Group group, Category category,
                                                        CategoryOption categoryOption) {
        // Starts as an immutable empty list, which is what callers get when all three keys are
        // null. A list that comes from a query is a new ArrayList.
        List<UserRoleGroup> userRoleGroups = Collections.emptyList();
        // Each level queries the location together with just that one key. A level runs only when
        // the earlier ones gave no active entries. Example: if every assignee of a category option
        // is inactive, that level gives an empty list, so the category is tried next.
        if (categoryOption != null) {
            userRoleGroups = activeOnly(assignmentDao.getAssignments(location, null, null, categoryOption));
        }
        if (userRoleGroups.isEmpty() && category != null) {
            userRoleGroups = activeOnly(assignmentDao.getAssignments(location, null, category, null));
        }
        if (userRoleGroups.isEmpty() && group != null) {
            userRoleGroups = activeOnly(assignmentDao.getAssignments(location, group, null, null));
        }
        return userRoleGroups;
    }

    /**
     * Keeps entries with no user role, which stand for a group's pool, and entries whose role and
     * user are both active. A role is assumed to have its user.
     */
    private List<UserRoleGroup> activeOnly(List<UserRoleGroup> userRoleGroups) {
        List<UserRoleGroup> active = new ArrayList<UserRoleGroup>();
        for (UserRoleGroup userRoleGroup : userRoleGroups) {
            if (userRoleGroup.getUserRole() == null
                    || (userRoleGroup.getUserRole().isActive() && userRoleGroup.getUserRole().getUser().isActive())) {
                active.add(userRoleGroup);
            }
        }
        return active;
    }

    public List<Assignment> getByCatOptAndLocation(CategoryOption categoryOption, Location location) {
        return assignmentDao.getByCatOptAndLocation(categoryOption, location);
    }

    public void flush() {
        assignmentDao.flush();
    }

    public void clear() {
        assignmentDao.clear();
    }

    public List<Assignment> getMatchingAssignments(Assignment assignment) {
        return assignmentDao.getMatchingAssignments(assignment);
    }

    public List<Assignment> getAll() {
        return assignmentDao.getAll();
    }

    public List<Assignment> getAssignmentList(Location location, Group group, Category category,
                                              CategoryOption categoryOption) {
        // Picks the most specific non-null key (category option, then category, then group) and
        // lets the DAO narrow by location when one is given.
        if (categoryOption != null) {
            return location != null ? assignmentDao.getByCatOptAndLocation(categoryOption, location)
                    : assignmentDao.getByCatOpt(categoryOption);
        }
        if (category != null) {
            return location != null ? assignmentDao.getByCatAndLoc(category, location) : assignmentDao.getByCat(category);
        }
        if (group != null) {
            return location != null ? assignmentDao.getByGroupAndLoc(group, location) : assignmentDao.getByGroup(group);
        }
        // With no key, every assignment is loaded. When a location is given, the list is filtered
        // in memory by location id, assignments without a location are dropped, and the given
        // location must have an id.
        List<Assignment> assignments = assignmentDao.getAll();
        if (location == null) {
            return assignments;
        }
        List<Assignment> atLocation = new ArrayList<Assignment>();
        for (Assignment assignment : assignments) {
            if (assignment.getLocation() != null && location.getId().equals(assignment.getLocation().getId())) {
                atLocation.add(assignment);
            }
        }
        return atLocation;
    }

    public JSONObject getMoreBetterAssignmentStore(User user, Integer ticketId, Integer locationId, Integer groupId,
                                                   Integer categoryId, Integer categoryOptionId,
                                                   boolean includeEmpty) throws Exception {
        // Each id is looked up only when it is given. A null id leaves that key null, which widens
        // the match.
        Ticket ticket = ticketId != null ? ticketService.getTicketById(ticketId) : null;
        Location location = locationId != null ? locationDao.getLocationById(locationId) : null;
        Group group = groupId != null ? groupDao.getGroupById(groupId) : null;
        Category category = categoryId != null ? categoryDao.getCategoryById(categoryId) : null;
        CategoryOption categoryOption = categoryOptionId != null
                ? categoryOptionDao.getCategoryOptionById(categoryOptionId) : null;

        List<UserRoleGroup> assigned = getMoreBetterAssignments(location, group, category, categoryOption);
        UserRoleGroup ticketPool = group != null ? userRoleGroupDao.getTicketPoolByGroupId(group.getId()) : null;
        UserRoleGroup current = ticket != null ? ticket.getAssignedTo() : null;

        List<UserRoleGroup> userRoleGroups = new ArrayList<UserRoleGroup>();
        // The order of these adds sets the list order: the group's ticket pool first, then the
        // assigned entries of the chosen group (or all of them when no group is chosen), then the
        // group's other assignable entries, and the current assignee last.
        addUserRoleGroup(userRoleGroups, ticketPool);
        for (UserRoleGroup userRoleGroup : assigned) {
            if (group == null || (userRoleGroup.getGroup() != null && group.getId().equals(userRoleGroup.getGroup().getId()))) {
                addUserRoleGroup(userRoleGroups, userRoleGroup);
            }
        }
        if (group != null) {
            for (UserRoleGroup userRoleGroup : userRoleGroupDao.getAssignableUserRoleGroupByGroupId(group.getId())) {
                addUserRoleGroup(userRoleGroups, userRoleGroup);
            }
        }
        // The current assignee is added even when it is inactive or outside the group, so the
        // selected id below always names an item in the list.
        addUserRoleGroup(userRoleGroups, current);

        JSONArray items = new JSONArray();
        if (includeEmpty) {
            // With includeEmpty, a blank item whose id and label are empty strings comes first.
            JSONObject empty = new JSONObject();
            empty.put("id", "");
            empty.put("label", "");
            items.put(empty);
        }
        for (UserRoleGroup userRoleGroup : userRoleGroups) {
            JSONObject item = new JSONObject();
            item.put("id", userRoleGroup.getId());
            // An entry with no user role is a ticket pool, labelled with its group's name or an
            // empty string. A user entry is labelled with the member's display name and says
            // whether it is the calling user.
            item.put("ticketPool", userRoleGroup.getUserRole() == null);
            if (userRoleGroup.getUserRole() == null) {
                item.put("label", userRoleGroup.getGroup() != null ? userRoleGroup.getGroup().getName() : "");
            } else {
                User member = userRoleGroup.getUserRole().getUser();
                item.put("label", member.getDisplayName());
                item.put("currentUser", user != null && member.getId().equals(user.getId()));
            }
            item.put("assigned", contains(assigned, userRoleGroup));
            items.put(item);
        }

        // Selection falls through: the current assignee, else the first assigned entry if the
        // group check kept it, else the ticket pool, else an empty string. Example: group 5 has
        // pool 10, and the assigned entries are 30 (group 6) then 20 (group 5), with no current
        // assignee. Entry 30 was filtered out, so pool 10 is selected even though 20 is listed.
        Object selected = "";
        if (current != null) {
            selected = current.getId();
        } else if (!assigned.isEmpty() && contains(userRoleGroups, assigned.get(0))) {
            selected = assigned.get(0).getId();
        } else if (ticketPool != null) {
            selected = ticketPool.getId();
        }

        // identifier and label name the item keys that hold each entry's id and display text.
        JSONObject store = new JSONObject();
        store.put("identifier", "id");
        store.put("label", "label");
        store.put("selected", selected);
        store.put("items", items);
        return store;
    }

    /**
     * Skips nulls and any entry whose id is already present, so each entry keeps the first
     * position it was given.
     */
    private void addUserRoleGroup(List<UserRoleGroup> userRoleGroups, UserRoleGroup userRoleGroup) {
        if (userRoleGroup != null && !contains(userRoleGroups, userRoleGroup)) {
            userRoleGroups.add(userRoleGroup);
        }
    }

    /**
     * Compares ids with equals, so every entry in both lists must have a non-null id; the scan is
     * linear.
     */
    private boolean contains(List<UserRoleGroup> userRoleGroups, UserRoleGroup userRoleGroup) {
        for (UserRoleGroup candidate : userRoleGroups) {
            if (candidate.getId().equals(userRoleGroup.getId())) {
                return true;
            }
        }
        return false;
    }

    public void setAssignmentDao(AssignmentDao assignmentDao) {
        this.assignmentDao = assignmentDao;
    }

    public void setLocationDao(LocationDao locationDao) {
        this.locationDao = locationDao;
    }

    public void setGroupDao(GroupDao groupDao) {
        this.groupDao = groupDao;
    }

    public void setCategoryDao(CategoryDao categoryDao) {
        this.categoryDao = categoryDao;
    }

    public void setCategoryOptionDao(CategoryOptionDao categoryOptionDao) {
        this.categoryOptionDao = categoryOptionDao;
    }

    public void setUserRoleGroupDao(UserRoleGroupDao userRoleGroupDao) {
        this.userRoleGroupDao = userRoleGroupDao;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }
}

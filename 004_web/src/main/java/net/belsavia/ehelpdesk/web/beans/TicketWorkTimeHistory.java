/*
 * Builds per-assignee work-time summaries from a ticket's audit trail.
 * getAllTicketWorkTimeHistories copies and sorts the audits, keeps only "ticket.workTime" entries
 * while collecting user and group ids, and splits the kept audits into user and group lists. Each
 * list is then grouped by id into a map, and every map entry becomes a child TicketWorkTimeHistory
 * that holds only an assignee, dates and a duration. The isUserOnly flag is state shared by
 * createMapOfIdsAndAuditDetails and retrieveWorkTimeHistoriesBy; it chooses user or group ids,
 * maps and services, so it must be set before each pair of calls. The id sets and audit lists grow
 * across calls, so a second call on the same instance also sees what the first call gathered.
 */
package net.belsavia.ehelpdesk.web.beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.belsavia.ehelpdesk.domain.TicketAudit;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.utils.CustomDateComparator;

public class TicketWorkTimeHistory {

    private UserService userService;
    private GroupService groupService;
    private String assignee;
    private Date startDate;
    private Date latestDateWorked;
    private String duration;

    /**
     * Filled by populateIdSets. A TreeSet keeps ids in ascending order, so the summaries come out
     * ordered by id, with users before groups.
     */
    private Set<Integer> assignedGroupIds = new TreeSet<>();
    private Set<Integer> assignedUserIds = new TreeSet<>();

    private List<TicketAudit> workTimeAuditItems;

    /**
     * Mode switch read by both createMapOfIdsAndAuditDetails and retrieveWorkTimeHistoriesBy. True
     * means match on the assigned user id and use userService; false means match on the group id
     * and use groupService.
     */
    private boolean isUserOnly;

    private List<TicketWorkTimeHistory> userWorkHistories = new ArrayList<>();
    private List<TicketWorkTimeHistory> groupWorkHistories = new ArrayList<>();

    private List<TicketAudit> userWorkAuditList = new ArrayList<>();
    private List<TicketAudit> groupWorkAuditList = new ArrayList<>();

    /**
     * Maps each assigned id to its own work-time audits, in date order. Built by
     * createMapOfIdsAndAuditDetails and read by retrieveWorkTimeHistoriesBy.
     */
    private Map<Integer, List<TicketAudit>> userWorkTimeAuditMap = new HashMap<>();
    private Map<Integer, List<TicketAudit>> groupWorkTimeAuditMap = new HashMap<>();

    public TicketWorkTimeHistory(UserService userService, GroupService groupService) {
        this.userService = userService;
        this.groupService = groupService;
    }

    /**
     * Returns user summaries followed by group summaries. Example: work-time audits for user 7 and
     * group 3 give a two-element list with user 7 first. With no work-time audits both sets stay
     * empty and the list is empty.
     */
    public List<TicketWorkTimeHistory> getAllTicketWorkTimeHistories(List<TicketAudit> ticketAudits) {
        createWorkTimeOnlyAuditDetails(ticketAudits);

        isUserOnly = true;
        createMapOfIdsAndAuditDetails(assignedUserIds, userWorkAuditList);
        userWorkHistories = retrieveWorkTimeHistoriesBy(assignedUserIds);

        // repeat for groups
        isUserOnly = false;
        createMapOfIdsAndAuditDetails(assignedGroupIds, groupWorkAuditList);
        groupWorkHistories = retrieveWorkTimeHistoriesBy(assignedGroupIds);

        List<TicketWorkTimeHistory> ticketWorkTimeHistories = new ArrayList<>();
        ticketWorkTimeHistories.addAll(userWorkHistories);
        ticketWorkTimeHistories.addAll(groupWorkHistories);

        return ticketWorkTimeHistories;
    }

    /**
     * For every id, collects the audits whose user id (or group id, when isUserOnly is false)
     * equals it, keeping their sorted order, and stores that list under the id.
     */
    private void createMapOfIdsAndAuditDetails(Set<Integer> assignedIdSet, List<TicketAudit> auditList) {
        // loop through the ids to get history for each
        for (Integer assignedId : assignedIdSet) {
            // Note this is needed as map.put() below uses the list as the value
            // for the hashmap - so list entries need to be overwritten on each reference
            List<TicketAudit> newAuditList = new ArrayList<>();
            for (TicketAudit audit : auditList) {
                if (isUserOnly) {
                    if (assignedId.equals(audit.getAssignedUserId())) {
                        newAuditList.add(audit);
                    }
                }

                if (!isUserOnly) {
                    if (assignedId.equals(audit.getAssignedUserGroupId())) {
                        newAuditList.add(audit);
                    }
                }
            }

            if (isUserOnly) {
                userWorkTimeAuditMap.put(assignedId, newAuditList);
            } else {
                groupWorkTimeAuditMap.put(assignedId, newAuditList);
            }
        }
    }

    /**
     * Public, but it relies on state: the map for the current isUserOnly value must already be
     * filled, or get returns null and the loop throws NullPointerException. A null user or group
     * from the service also throws when the name is read.
     */
    public List<TicketWorkTimeHistory> retrieveWorkTimeHistoriesBy(Set<Integer> assignedIdSet) {
        List<TicketWorkTimeHistory> workTimeHistories = new ArrayList<>();
        for (Integer assignedId: assignedIdSet) {
            if (assignedId == null) {
                continue;
            }
            TicketWorkTimeHistory workTimeHistory = new TicketWorkTimeHistory(userService, groupService);
            workTimeHistory.setAssignee(isUserOnly
                    ? userService.getUserById(assignedId).getDisplayName()
                    : groupService.getGroupById(assignedId).getName());

            List<TicketAudit> auditList = isUserOnly
                    ? userWorkTimeAuditMap.get(assignedId)
                    : groupWorkTimeAuditMap.get(assignedId);

            int totalWorkTime = 0;

            for (TicketAudit workTimeAuditItem : auditList) {
                // Unboxes to int. Every audit here already matched assignedId in
                // createMapOfIdsAndAuditDetails, so the id is non-null and the check below holds
                // for each one.
                int assignee = isUserOnly
                        ? workTimeAuditItem.getAssignedUserId()
                        : workTimeAuditItem.getAssignedUserGroupId();

                if (assignedId.intValue() == assignee) {
                    // The start is the first audit's stamp and the latest is the last one's, both
                    // taken from the whole date-ordered list. They are reassigned on each audit,
                    // but the values never change.
                    workTimeHistory.setStartDate(auditList.get(0).getDateStamp());
                    workTimeHistory.setLatestDateWorked(auditList.size() > 0
                            ? auditList.get(auditList.size() - 1).getDateStamp()
                            : auditList.get(0).getDateStamp());

                    // After minus before is the work time added by one audit. Example: audits 0→30
                    // and 30→45 give 30 + 15 = 45, stored as "45". A non-numeric value throws
                    // NumberFormatException out of the whole call.
                    totalWorkTime += Integer.parseInt(workTimeAuditItem.getAfterValue()) - Integer
                            .parseInt(workTimeAuditItem.getBeforeValue());
                }
            }
            // With no matching audits the total stays 0 and both dates stay null.
            workTimeHistory.setDuration(String.valueOf(totalWorkTime));
            workTimeHistories.add(workTimeHistory);
        }
        return workTimeHistories;
    }

    private void createWorkTimeOnlyAuditDetails(List<TicketAudit> ticketAudits) {
        // To prevent modifying original list when using remove
        workTimeAuditItems = new ArrayList<>(ticketAudits);

        // sort the workTime audit items
        sortWorkTimeHistoriesByDate();

        // remove non work time elements
        removeNonWorkTimeAuditElements(workTimeAuditItems);

        // Runs after filtering, so both id sets are complete before audits are sorted into user
        // and group lists.
        splitAuditItemsByUsersAndByGroups(workTimeAuditItems);
    }

    private void splitAuditItemsByUsersAndByGroups(List<TicketAudit> workTimeAuditItems) {
        for (TicketAudit ticketAudit : workTimeAuditItems) {
            // An audit can land in both lists when it has a user id and a group id, but its group
            // id is only in assignedGroupIds if some audit without a user id carried it.
            if (ticketAudit.getAssignedUserId() != null && assignedUserIds.contains(ticketAudit.getAssignedUserId())) {
                userWorkAuditList.add(ticketAudit);
            }
            if (ticketAudit.getAssignedUserGroupId() != null && assignedGroupIds.contains(ticketAudit.getAssignedUserGroupId())) {
                groupWorkAuditList.add(ticketAudit);
            }
        }
    }

    private void removeNonWorkTimeAuditElements(List<TicketAudit> ticketAuditListCopy) {
        Iterator<TicketAudit> iterableTicketAudits = ticketAuditListCopy.iterator();
        while (iterableTicketAudits.hasNext()) {
            TicketAudit tempTicketAudit = iterableTicketAudits.next();
            // The match ignores case. getProperty is dereferenced, so an audit with a null
            // property throws NullPointerException.
            if (tempTicketAudit.getProperty().equalsIgnoreCase("ticket.workTime")) {
                populateIdSets(tempTicketAudit);
            } else {
                // Removing through the iterator lets the list shrink inside the loop without
                // ConcurrentModificationException.
                iterableTicketAudits.remove();
            }
        }
    }

    private void populateIdSets(TicketAudit workTimeAudit) {
        // Audits with neither id stay in the list but add no id, so they join neither the user
        // list nor the group list.
        if (workTimeAudit.getAssignedUserId() == null && workTimeAudit.getAssignedUserGroupId() == null) {
            return;
        }

        // The user id wins: a group id is recorded only when the audit has no user id.
        if (workTimeAudit.getAssignedUserId() != null) {
            assignedUserIds.add(workTimeAudit.getAssignedUserId());
        } else {
            assignedGroupIds.add(workTimeAudit.getAssignedUserGroupId());
        }
    }

    /**
     * Sorting happens before filtering, so every later list and map keeps this date order, which
     * the start and latest dates rely on.
     */
    private void sortWorkTimeHistoriesByDate() {
        if (workTimeAuditItems.size() > 0) {
            Collections.sort(workTimeAuditItems, new CustomDateComparator());
        }
    }

    // region getters

    public UserService getUserService() {
        return userService;
    }

    public GroupService getGroupService() {
        return groupService;
    }

    public String getAssignee() {
        return assignee;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getLatestDateWorked() {
        return latestDateWorked;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Getters return the live collections, so a caller's changes alter this object's state.
     */
    public Set<Integer> getAssignedGroupIds() {
        return assignedGroupIds;
    }

    public Set<Integer> getAssignedUserIds() {
        return assignedUserIds;
    }

    public List<TicketAudit> getWorkTimeAuditItems() {
        return workTimeAuditItems;
    }

    public boolean isUserOnly() {
        return isUserOnly;
    }

    public List<TicketWorkTimeHistory> getUserWorkHistories() {
        return userWorkHistories;
    }

    public List<TicketWorkTimeHistory> getGroupWorkHistories() {
        return groupWorkHistories;
    }

    public List<TicketAudit> getUserWorkAuditList() {
        return userWorkAuditList;
    }

    public List<TicketAudit> getGroupWorkAuditList() {
        return groupWorkAuditList;
    }

    public Map<Integer, List<TicketAudit>> getUserWorkTimeAuditMap() {
        return userWorkTimeAuditMap;
    }

    public Map<Integer, List<TicketAudit>> getGroupWorkTimeAuditMap() {
        return groupWorkTimeAuditMap;
    }

    // endregion

    // region setters
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setGroupService(GroupService groupService) {
        this.groupService = groupService;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setLatestDateWorked(Date latestDateWorked) {
        this.latestDateWorked = latestDateWorked;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setAssignedGroupIds(Set<Integer> assignedGroupIds) {
        this.assignedGroupIds = assignedGroupIds;
    }

    public void setAssignedUserIds(Set<Integer> assignedUserIds) {
        this.assignedUserIds = assignedUserIds;
    }

    public void setWorkTimeAuditItems(List<TicketAudit> workTimeAuditItems) {
        this.workTimeAuditItems = workTimeAuditItems;
    }

    /**
     * Changing this between calls switches which map and service retrieveWorkTimeHistoriesBy uses.
     */
    public void setUserOnly(boolean userOnly) {
        isUserOnly = userOnly;
    }

    public void setUserWorkHistories(List<TicketWorkTimeHistory> userWorkHistories) {
        this.userWorkHistories = userWorkHistories;
    }

    public void setGroupWorkHistories(List<TicketWorkTimeHistory> groupWorkHistories) {
        this.groupWorkHistories = groupWorkHistories;
    }

    public void setUserWorkAuditList(List<TicketAudit> userWorkAuditList) {
        this.userWorkAuditList = userWorkAuditList;
    }

    public void setGroupWorkAuditList(List<TicketAudit> groupWorkAuditList) {
        this.groupWorkAuditList = groupWorkAuditList;
    }

    public void setUserWorkTimeAuditMap(Map<Integer, List<TicketAudit>> userWorkTimeAuditMap) {
        this.userWorkTimeAuditMap = userWorkTimeAuditMap;
    }

    public void setGroupWorkTimeAuditMap(Map<Integer, List<TicketAudit>> groupWorkTimeAuditMap) {
        this.groupWorkTimeAuditMap = groupWorkTimeAuditMap;
    }

    // endregion
}

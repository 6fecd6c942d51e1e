/*
 * Stores saved ticket filters and runs them through the ticket filter DAO, adding a per-user group
 * read-access map to every ticket query that takes a user. A filter keeps its criteria as parallel
 * arrays: values, one operator per value, and a format version. init migrates filters below
 * CURRENT_VERSION by filling in missing operators and a column order, then creates any shared
 * out-of-the-box filters that are absent. Deleting an out-of-the-box or still-used filter only
 * deactivates it.
 */
package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.TicketFilterDao;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicketFilterServiceImpl implements TicketFilterService {

    private static final Log log = LogFactory.getLog(TicketFilterServiceImpl.class);

    /**
     * Names of the out-of-the-box filters; init finds the shared ones by exact name.
     */
    static final String MY_TICKETS = "My Tickets";
    static final String MY_REQUESTS = "My Requests";
    static final String ALL_OPEN_TICKETS = "All Open Tickets";
    static final String CLOSED_TICKETS = "Closed Tickets";

    /** the version of the filter format written by this class; older filters are migrated by init */
    static final Integer CURRENT_VERSION = 1;

    /**
     * Operator codes stored per criterion value; migration fills any gap with OP_EQUALS.
     */
    static final Integer OP_EQUALS = 9;
    static final Integer OP_NOT_EQUALS = 10;

    /**
     * Cloned each time it is assigned, so no filter holds or changes this shared array.
     */
    static final String[] DEFAULT_COLUMN_ORDER = {"ticketFilter.ticketNumber", "ticketFilter.subject",
            "ticketFilter.status", "ticketFilter.priority", "ticketFilter.group", "ticketFilter.contact",
            "ticketFilter.createdDate"};

    private TicketFilterDao ticketFilterDao;

    public List<TicketFilter> getAll() {
        return ticketFilterDao.getAll();
    }

    public List<TicketFilter> getAllIncludingInactive() {
        return ticketFilterDao.getAllIncludingInactive();
    }

    public List<TicketFilter> getAllPublic() {
        return ticketFilterDao.getAllPublic();
    }

    /**
     * The public filters without the ones the user owns, which he is shown among his own.
     */
    public List<TicketFilter> getPublicMinusUser(User user) {
        List<TicketFilter> filters = new ArrayList<TicketFilter>();
        for (TicketFilter filter : ticketFilterDao.getAllPublic()) {
            // Keeps ownerless filters and those owned by someone else, comparing owner ids. With
            // no user given, every public filter is kept.
            if (user == null || filter.getUser() == null || !filter.getUser().getId().equals(user.getId())) {
                filters.add(filter);
            }
        }
        return filters;
    }

    public List<TicketFilter> getPublicPlusUser(User user) {
        return ticketFilterDao.getPublicPlusUser(user);
    }

    public List<TicketFilter> getByUser(User generator) {
        return ticketFilterDao.getByUser(generator);
    }

    public TicketFilter getById(Integer id) {
        return ticketFilterDao.getById(id);
    }

    public void save(TicketFilter filter) {
        // Only a missing version is set. A filter that still carries an older version keeps it and
        // is picked up by the migration in init.
        if (filter.getTfVersion() == null) {
            filter.setTfVersion(CURRENT_VERSION);
        }
        ticketFilterDao.save(filter);
    }

    /**
     * An out-of-the-box filter, or one still shown in a tab, widget or report, is only
     * deactivated; any other is deleted.
     */
    public void deleteOrDeactivate(TicketFilter filter) {
        // Out-of-the-box filters are never deleted; other filters are deleted only when the DAO
        // counts no uses.
        if (filter.isOOB() || ticketFilterDao.getUsageCount(filter) > 0) {
            filter.setActive(Boolean.FALSE);
            ticketFilterDao.save(filter);
        } else {
            ticketFilterDao.delete(filter);
        }
    }

    public List<Ticket> getTickets(TicketFilter ticketFilter, User user) {
        // Passes the map from getGroupReadAccessMap, which is null for administrators and for a
        // null user.
        return ticketFilterDao.getTickets(ticketFilter, user, getGroupReadAccessMap(user));
    }

    /**
     * Counts the tickets of a group (any group when null) whose contact is the given user (any
     * contact when null).
     */
    public Integer getTicketCount(Integer groupId, Integer ownerId) {
        // Builds a throwaway filter. For example, group 4 with a null owner gives groupIds [4]
        // with operator [OP_EQUALS] and no contact criterion; with both null every ticket is
        // counted.
        TicketFilter ticketFilter = new TicketFilter();
        if (groupId != null) {
            ticketFilter.setGroupIds(new Integer[]{groupId});
            ticketFilter.setGroupIdsOps(new Integer[]{OP_EQUALS});
        }
        if (ownerId != null) {
            ticketFilter.setContactIds(new Integer[]{ownerId});
            ticketFilter.setContactIdsOps(new Integer[]{OP_EQUALS});
        }
        // No user and no access map are passed, so this count ignores any user's group rights.
        return ticketFilterDao.getTicketCount(ticketFilter, null, null);
    }

    public Integer getTicketCount(TicketFilter ticketFilter, User user) {
        return ticketFilterDao.getTicketCount(ticketFilter, user, getGroupReadAccessMap(user));
    }

    public Integer getTicketCountNative(TicketFilter ticketFilter, User user) {
        return ticketFilterDao.getTicketCountNative(ticketFilter, user, getGroupReadAccessMap(user));
    }

    public int getUsageCount(TicketFilter templateTicketFilter) {
        return ticketFilterDao.getUsageCount(templateTicketFilter);
    }

    /**
     * @param criteriaValue the sort column, optionally followed by "desc"
     */
    public List<Ticket> getTickets(TicketFilter ticketFilter, User user, String criteriaValue, int first, int maxResults) {
        return ticketFilterDao.getTickets(ticketFilter, user, first, maxResults, criteriaValue,
                getGroupReadAccessMap(user));
    }

    public List<Ticket> getTicketsNative(TicketFilter ticketFilter, User user, String criteriaValue, int first, int maxResults) {
        return ticketFilterDao.getTicketsNative(ticketFilter, user, getGroupReadAccessMap(user), first, maxResults,
                criteriaValue);
    }

    public void flush() {
        ticketFilterDao.flush();
    }

    public List<TicketFilter> getByVersionLessThan(Integer versionId) {
        return ticketFilterDao.getByVersionLessThan(versionId);
    }

    /**
     * Brings a filter of an older format up to date: every criterion gets one operator per value
     * (equals where none was stored) and the filter gets a column order.
     */
    public void migrateTicketFilter(TicketFilter ticketFilter) {
        // Each operator array is rebuilt to the length of its value array, one criterion after
        // another.
        ticketFilter.setTicketNumbersOps(completeOperators(ticketFilter.getTicketNumbers(), ticketFilter.getTicketNumbersOps()));
        ticketFilter.setPriorityIdsOps(completeOperators(ticketFilter.getPriorityIds(), ticketFilter.getPriorityIdsOps()));
        ticketFilter.setStatusIdsOps(completeOperators(ticketFilter.getStatusIds(), ticketFilter.getStatusIdsOps()));
        ticketFilter.setSubjectOps(completeOperators(ticketFilter.getSubject(), ticketFilter.getSubjectOps()));
        ticketFilter.setNoteOps(completeOperators(ticketFilter.getNote(), ticketFilter.getNoteOps()));
        ticketFilter.setHistorySubjectOps(completeOperators(ticketFilter.getHistorySubject(), ticketFilter.getHistorySubjectOps()));
        ticketFilter.setHistoryNoteOps(completeOperators(ticketFilter.getHistoryNote(), ticketFilter.getHistoryNoteOps()));
        ticketFilter.setSubmittedByIdsOps(completeOperators(ticketFilter.getSubmittedByIds(), ticketFilter.getSubmittedByIdsOps()));
        ticketFilter.setContactIdsOps(completeOperators(ticketFilter.getContactIds(), ticketFilter.getContactIdsOps()));
        ticketFilter.setAssignedToIdsOps(completeOperators(ticketFilter.getAssignedToIds(), ticketFilter.getAssignedToIdsOps()));
        ticketFilter.setAssignedToUserIdsOps(completeOperators(ticketFilter.getAssignedToUserIds(), ticketFilter.getAssignedToUserIdsOps()));
        ticketFilter.setLocationIdsOps(completeOperators(ticketFilter.getLocationIds(), ticketFilter.getLocationIdsOps()));
        ticketFilter.setGroupIdsOps(completeOperators(ticketFilter.getGroupIds(), ticketFilter.getGroupIdsOps()));
        ticketFilter.setCategoryIdsOps(completeOperators(ticketFilter.getCategoryIds(), ticketFilter.getCategoryIdsOps()));
        ticketFilter.setCategoryOptionIdsOps(completeOperators(ticketFilter.getCategoryOptionIds(), ticketFilter.getCategoryOptionIdsOps()));
        ticketFilter.setInternalAssetIdOps(completeOperators(ticketFilter.getInternalAssetIds(), ticketFilter.getInternalAssetIdOps()));
        ticketFilter.setZenAssetIdOps(completeOperators(ticketFilter.getZenAssetIds(), ticketFilter.getZenAssetIdOps()));
        // A missing or empty column order gets a clone of the default; an existing order is kept.
        if (ArrayUtils.isEmpty(ticketFilter.getColumnOrder())) {
            ticketFilter.setColumnOrder(DEFAULT_COLUMN_ORDER.clone());
        }
        // The version is raised and the filter saved here, so getByVersionLessThan no longer
        // returns it.
        ticketFilter.setTfVersion(CURRENT_VERSION);
        ticketFilterDao.save(ticketFilter);
    }

    /**
     * Returns one operator per value. A non-null stored operator at the same index is kept, any
     * other slot becomes OP_EQUALS, and operators past the length of values are dropped. Values
     * [a, b, c] with operators [OP_NOT_EQUALS, null] give [OP_NOT_EQUALS, OP_EQUALS, OP_EQUALS].
     * Null or empty values return the operators unchanged.
     */
    private Integer[] completeOperators(Object[] values, Integer[] operators) {
        if (ArrayUtils.isEmpty(values)) {
            return operators;
        }
        Integer[] completed = new Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            completed[i] = operators != null && i < operators.length && operators[i] != null ? operators[i] : OP_EQUALS;
        }
        return completed;
    }

    /**
     * Migrates the filters of older versions and creates the shared out-of-the-box filters that
     * do not exist yet. The per-user ones (My Tickets, My Requests) are created with the user's
     * ticket tabs.
     */
    public void init() {
        // Each filter below CURRENT_VERSION is logged, migrated and saved; filters at or above it
        // are left alone.
        for (TicketFilter ticketFilter : ticketFilterDao.getByVersionLessThan(CURRENT_VERSION)) {
            log.info("migrating ticket filter " + ticketFilter.getId());
            migrateTicketFilter(ticketFilter);
        }

        // Inactive filters are included, so a deactivated out-of-the-box filter counts as existing
        // and is not created again.
        List<TicketFilter> filters = ticketFilterDao.getAllIncludingInactive();
        if (findSharedFilter(filters, ALL_OPEN_TICKETS) == null) {
            TicketFilter allOpen = createOobFilter(ALL_OPEN_TICKETS, null);
            // Matches tickets whose status is anything but the closed one.
            allOpen.setStatusIds(new Integer[]{Status.CLOSED});
            allOpen.setStatusIdsOps(new Integer[]{OP_NOT_EQUALS});
            save(allOpen);
        }
        if (findSharedFilter(filters, CLOSED_TICKETS) == null) {
            // Same shape but with OP_EQUALS, so only closed tickets match.
            TicketFilter closed = createOobFilter(CLOSED_TICKETS, null);
            closed.setStatusIds(new Integer[]{Status.CLOSED});
            closed.setStatusIdsOps(new Integer[]{OP_EQUALS});
            save(closed);
        }
    }

    /**
     * Only filters without an owner and with exactly this name count; a user's private filter of
     * the same name is ignored.
     */
    private TicketFilter findSharedFilter(List<TicketFilter> filters, String name) {
        for (TicketFilter filter : filters) {
            if (filter.getUser() == null && name.equals(filter.getName())) {
                return filter;
            }
        }
        return null;
    }

    /**
     * Returns an unsaved out-of-the-box filter; without a user it is public, with one it is the
     * user's private filter.
     */
    static TicketFilter createOobFilter(String name, User user) {
        TicketFilter filter = new TicketFilter();
        filter.setName(name);
        filter.setUser(user);
        filter.setPrivateFilter(user != null);
        filter.setActive(Boolean.TRUE);
        // The out-of-the-box flag makes deleteOrDeactivate only deactivate this filter later,
        // whatever its usage.
        filter.setOOB(true);
        filter.setTfVersion(CURRENT_VERSION);
        filter.setColumnOrder(DEFAULT_COLUMN_ORDER.clone());
        return filter;
    }

    /**
     * Returns an unsaved filter of the open tickets of a group.
     */
    public TicketFilter getFindUserTicketFilter(int groupId) {
        // The filter has no name, owner or active flag and is not out-of-the-box. Group 4, for
        // example, gives group equals 4 and status not closed.
        TicketFilter filter = new TicketFilter();
        filter.setPrivateFilter(Boolean.TRUE);
        filter.setTfVersion(CURRENT_VERSION);
        filter.setColumnOrder(DEFAULT_COLUMN_ORDER.clone());
        filter.setGroupIds(new Integer[]{groupId});
        filter.setGroupIdsOps(new Integer[]{OP_EQUALS});
        filter.setStatusIds(new Integer[]{Status.CLOSED});
        filter.setStatusIdsOps(new Integer[]{OP_NOT_EQUALS});
        return filter;
    }

    /**
     * Returns which groups' tickets the user may read regardless of his part in them: those of
     * the groups where he is a manager or technician. Null (no restriction) for an administrator
     * or when no user is given.
     */
    private Map<Group, Boolean> getGroupReadAccessMap(User user) {
        // Null means no restriction. Any other user gets a map, which is empty when he has no
        // active manager or technician role.
        if (user == null || user.isAdmin()) {
            return null;
        }
        Map<Group, Boolean> groupReadAccessMap = new HashMap<Group, Boolean>();
        for (UserRole userRole : user.getUserRoles()) {
            // Inactive roles and roles without a Role are skipped, and so are roles other than
            // manager and technician.
            if (!userRole.isActive() || userRole.getRole() == null) {
                continue;
            }
            Integer roleId = userRole.getRole().getId();
            if (!Role.ROLE_MANAGER_ID.equals(roleId) && !Role.ROLE_TECHNICIAN_ID.equals(roleId)) {
                continue;
            }
            // Every group of a qualifying role is marked readable. An active technician role in
            // groups A and B plus an inactive manager role in C gives {A=true, B=true}.
            for (UserRoleGroup userRoleGroup : userRole.getUserRoleGroups()) {
                if (userRoleGroup.getGroup() != null) {
                    groupReadAccessMap.put(userRoleGroup.getGroup(), Boolean.TRUE);
                }
            }
        }
        return groupReadAccessMap;
    }

    public void setTicketFilterDao(TicketFilterDao ticketFilterDao) {
        this.ticketFilterDao = ticketFilterDao;
    }
}

package net.belsavia.ehelpdesk.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.belsavia.ehelpdesk.dao.DashboardDao;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.dashboard.Dashboard;
import net.belsavia.ehelpdesk.domain.dashboard.Widget;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateUtils;

public class DashboardServiceImpl implements DashboardService {

    /** created-date operator of TicketFilter: within the last X days */
    private static final Integer LAST_X_DAYS = 17;

    private static final String NONE = "None";

    private static final int LEVEL_STATUS = 0;
    private static final int LEVEL_GROUP = 1;
    private static final int LEVEL_PRIORITY = 2;

    private DashboardDao dashboardDao;
    private TicketFilterService ticketFilterService;

    public List<Dashboard> getAll() {
        return dashboardDao.getAll();
    }

    public Dashboard getById(Integer id) {
        return dashboardDao.getById(id);
    }

    public void save(Dashboard dashboard) {
        for (Widget widget : dashboard.getWidgets()) {
            widget.setDashboard(dashboard);
        }
        dashboardDao.save(dashboard);
    }

    public void delete(Dashboard dashboard) {
        dashboardDao.delete(dashboard);
    }

    /**
     * Counts the tickets of a group in a status; a null id leaves that criterion out.
     */
    public Integer getTicketCount(Integer groupId, Integer statusId) {
        TicketFilter ticketFilter = createFilter(statusId, null);
        if (groupId != null) {
            ticketFilter.setGroupIds(new Integer[]{groupId});
            ticketFilter.setGroupIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
        }
        return ticketFilterService.getTicketCount(ticketFilter, null);
    }

    /**
     * Counts the tickets in a status (any when null) created in the last given days (any time when
     * null or not positive), by group name.
     */
    public Map<String, Integer> getTicketCountOneGroup(Integer statusId, Integer userDaysImport) {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (Ticket ticket : ticketFilterService.getTickets(createFilter(statusId, userDaysImport), null)) {
            increment(counts, getGroupName(ticket));
        }
        return counts;
    }

    /**
     * As getTicketCountOneGroup, with each group's count split by priority name.
     */
    public Map<String, Map<String, Integer>> getTicketCountTwoGroups(Integer statusId, Integer userDaysImport) {
        Map<String, Map<String, Integer>> counts = new TreeMap<String, Map<String, Integer>>();
        for (Ticket ticket : ticketFilterService.getTickets(createFilter(statusId, userDaysImport), null)) {
            String groupName = getGroupName(ticket);
            Map<String, Integer> byPriority = counts.get(groupName);
            if (byPriority == null) {
                byPriority = new TreeMap<String, Integer>();
                counts.put(groupName, byPriority);
            }
            increment(byPriority, getPriorityName(ticket));
        }
        return counts;
    }

    private TicketFilter createFilter(Integer statusId, Integer days) {
        TicketFilter ticketFilter = new TicketFilter();
        if (statusId != null) {
            ticketFilter.setStatusIds(new Integer[]{statusId});
            ticketFilter.setStatusIdsOps(new Integer[]{TicketFilterServiceImpl.OP_EQUALS});
        }
        if (days != null && days > 0) {
            ticketFilter.setCreatedDateOperator(LAST_X_DAYS);
            ticketFilter.setCreatedDateLastX(days);
        }
        return ticketFilter;
    }

    public void flush() {
        dashboardDao.flush();
    }

    /**
     * Builds the chart page model: one chart per widget, counting the tickets of the widget's
     * filter that the user may see. The drill-down goes from the count by status (level 0) to the
     * count by group within the status chosen (level 1, firstDDValue = status id) and to the count
     * by priority within that status and the group chosen (level 2, value = group id).
     *
     * Model: "dashboard", "charts" (per widget a map of "widget", "title", "total", "data" = label
     * to count, "drillValues" = label to the value of the next level), "value", "byDate",
     * "drillDownLevel", "nextDrillDownLevel" (-1 at the last level) and "firstDDValue".
     *
     * @param value         the value chosen at the previous level
     * @param byDate        only tickets created in the last byDate days; all when not positive
     * @param drillDownLevel 0, 1 or 2
     * @param firstDDValue  the status id chosen at level 0
     */
    public HashMap<String, Object> getChartsForDashboard(Integer dashboardId, User user, String value,
                                                         int byDate, int drillDownLevel, Integer firstDDValue) {
        HashMap<String, Object> model = new HashMap<String, Object>();
        Dashboard dashboard = dashboardId == null ? null : dashboardDao.getById(dashboardId);
        int level = Math.max(LEVEL_STATUS, Math.min(drillDownLevel, LEVEL_PRIORITY));
        Integer groupId = NumberUtils.isDigits(value) ? Integer.valueOf(value) : null;
        Date since = byDate > 0 ? DateUtils.addDays(new Date(), -byDate) : null;

        List<Map<String, Object>> charts = new ArrayList<Map<String, Object>>();
        if (dashboard != null) {
            for (Widget widget : dashboard.getWidgets()) {
                if (widget.getTicketFilter() == null) {
                    continue;
                }
                charts.add(createChart(widget, user, level, firstDDValue, groupId, since));
            }
        }

        model.put("dashboard", dashboard);
        model.put("charts", charts);
        model.put("value", value);
        model.put("byDate", byDate);
        model.put("drillDownLevel", level);
        model.put("nextDrillDownLevel", level < LEVEL_PRIORITY ? level + 1 : -1);
        model.put("firstDDValue", firstDDValue);
        return model;
    }

    private Map<String, Object> createChart(Widget widget, User user, int level, Integer statusId, Integer groupId,
                                            Date since) {
        Map<String, Integer> data = new LinkedHashMap<String, Integer>();
        Map<String, String> drillValues = new LinkedHashMap<String, String>();
        int total = 0;
        for (Ticket ticket : ticketFilterService.getTickets(widget.getTicketFilter(), user)) {
            if (since != null && (ticket.getCreatedDate() == null || ticket.getCreatedDate().before(since))) {
                continue;
            }
            if (level >= LEVEL_GROUP && !hasStatus(ticket, statusId)) {
                continue;
            }
            if (level == LEVEL_PRIORITY && !hasGroup(ticket, groupId)) {
                continue;
            }
            String label;
            String drillValue;
            if (level == LEVEL_STATUS) {
                label = ticket.getStatus() == null ? NONE : ticket.getStatus().getName();
                drillValue = ticket.getStatus() == null ? "" : String.valueOf(ticket.getStatus().getId());
            } else if (level == LEVEL_GROUP) {
                label = getGroupName(ticket);
                drillValue = ticket.getGroup() == null ? "" : String.valueOf(ticket.getGroup().getId());
            } else {
                label = getPriorityName(ticket);
                drillValue = "";
            }
            increment(data, label);
            drillValues.put(label, drillValue);
            total++;
        }

        Map<String, Object> chart = new HashMap<String, Object>();
        chart.put("widget", widget);
        chart.put("title", widget.getTicketFilter().getName());
        chart.put("total", total);
        chart.put("data", data);
        chart.put("drillValues", drillValues);
        return chart;
    }

    private boolean hasStatus(Ticket ticket, Integer statusId) {
        if (statusId == null || statusId == 0) {
            return true;
        }
        return ticket.getStatus() != null && statusId.equals(ticket.getStatus().getId());
    }

    private boolean hasGroup(Ticket ticket, Integer groupId) {
        if (groupId == null) {
            return true;
        }
        return ticket.getGroup() != null && groupId.equals(ticket.getGroup().getId());
    }

    private String getGroupName(Ticket ticket) {
        return ticket.getGroup() == null ? NONE : StringUtils.defaultIfEmpty(ticket.getGroup().getName(), NONE);
    }

    private String getPriorityName(Ticket ticket) {
        return ticket.getPriority() == null ? NONE : StringUtils.defaultIfEmpty(ticket.getPriority().getName(), NONE);
    }

    private void increment(Map<String, Integer> counts, String key) {
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }

    public void setDashboardDao(DashboardDao dashboardDao) {
        this.dashboardDao = dashboardDao;
    }

    public void setTicketFilterService(TicketFilterService ticketFilterService) {
        this.ticketFilterService = ticketFilterService;
    }
}

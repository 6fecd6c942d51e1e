/*
 * Declares Dashboard create, read, update and delete, ticket-count queries and chart data, and is
 * annotated as a JAX-WS web service named DashboardService.
 */
package net.belsavia.ehelpdesk.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.dashboard.Dashboard;

@WebService(serviceName = "DashboardService")
public interface DashboardService {

    List<Dashboard> getAll();

    Dashboard getById(Integer id);

    void save(Dashboard dashboard);

    void delete(Dashboard dashboard);

    Integer getTicketCount(Integer groupId, Integer statusId);

    /**
     * Counts come back keyed by String for one grouping, or as nested String maps for two
     * groupings. Both methods take a status id and a day count.
     */
    Map<String, Integer> getTicketCountOneGroup(Integer statusId, Integer userDaysImport);

    Map<String, Map<String, Integer>> getTicketCountTwoGroups(Integer statusId, Integer userDaysImport);

    void flush();

	/**
	 * Takes a dashboard id, a user, a day string and the integers baseChartWidth and maxPercent,
	 * and returns a String-to-Object HashMap.
	 */
	HashMap<String, Object> getChartsForDashboard(Integer dashboard, User user, String daysForGraphs,
			int baseChartWidth, int maxPercent, Integer userEhdRoot);
}

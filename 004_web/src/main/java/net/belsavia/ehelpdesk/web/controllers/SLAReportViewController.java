/*
 * Builds per-group SLA timing charts from tickets. Both chart endpoints copy an optional
 * created-date range into a ticket filter and fetch the logged-in user's matching tickets.
 * getReportData then buckets those tickets by a numeric group-by code and averages the response,
 * resolution and closed times per bucket, reported in hours. For each ticket it picks a
 * business-hours calendar (the ticket's SLA rule calendar, a chosen calendar, or none for
 * wall-clock time), and getElapsedTime measures minutes with that calendar. The @ModelAttribute
 * methods run before every handler here, so each view also gets the calendar list and the saved
 * filters.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.SLAReport;
import net.belsavia.ehelpdesk.domain.sla.SLAReportFilter;
import net.belsavia.ehelpdesk.domain.sla.SLAReportParams;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;
import net.belsavia.ehelpdesk.service.sla.SLATicketStatusService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("sla/reports/gchart")
public class SLAReportViewController extends ApplicationObjectSupport {

    @Autowired
    private TicketFilterService ticketFilterService;
    @Autowired
    private UserService userService;
    @Autowired
    private SLATicketStatusService slaTicketStatusService;
    @Autowired
    private BusinessHoursService businessHoursService;

    /**
     * Exposed to every view of this controller, so the calendar picker is filled even when no
     * report has been run yet.
     */
    @ModelAttribute("businessHoursCalendars")
    public List<BusinessHoursCalendar> businessHoursCalendars() {
        return businessHoursService.getAllCalendars();
    }

    @RequestMapping(value = "/response-resolution", method = RequestMethod.GET)
    public String respResolutionReport(Model model) {
        // A fresh empty filter renders the form alone, because neither slaReportData nor
        // reportYLabel is added.
        SLAReportFilter filter = new SLAReportFilter();
        model.addAttribute("slaReportFilter", filter);
        return "sla/reports/response-resolution";
    }

    @RequestMapping(value = "/response-resolutionWithFilter", method = RequestMethod.GET)
    public String respResolutionReportFiltered(Model model,
                                               @ModelAttribute SLAReportFilter filter,
                                               BindingResult result) {
        // Without a ticket filter, only the form is shown again and no chart data or label is put
        // in the model.
        if (filter.getTicketFilter() != null) {
            TicketFilter ticketFilter = filter.getTicketFilter();

            // A range operator of zero or less keeps the ticket filter's own created-date
            // settings. A positive one overwrites all four created-date fields with the report's
            // range.
            if (filter.getRangeOperator() > 0) {
                ticketFilter.setCreatedDateOperator(filter.getRangeOperator());
                ticketFilter.setCreatedDate(filter.getRangeDate());
                ticketFilter.setCreatedDate2(filter.getRangeDate2());
                ticketFilter.setCreatedDateLastX(filter.getRangeX());
            }

            // The ticket query is scoped to the logged-in user, so two users can get different
            // charts from the same filter.
            List<Ticket> tickets = ticketFilterService.getTickets(ticketFilter, userService.getLoggedInUser());

            model.addAttribute("reportYLabel", getGroupByLabel(filter.getGroupBy()));
            model.addAttribute("slaReportData", getReportData(tickets, filter));
        }
        model.addAttribute("slaReportFilter", filter);
        return "sla/reports/response-resolution";
    }

    @RequestMapping(value = "/{slarId}/view", method = RequestMethod.GET)
    public String viewSLAReport(@PathVariable("slarId") SLAReport report, Model model) {
        // Follows the same flow as the filtered form, but takes the range, grouping and calendar
        // from the saved report and renders the chart-only view.
        TicketFilter ticketFilter = report.getTicketFilter();
        if (report.getRangeOperator() > 0) {
            ticketFilter.setCreatedDateOperator(report.getRangeOperator());
            ticketFilter.setCreatedDate(report.getRangeDate());
            ticketFilter.setCreatedDate2(report.getRangeDate2());
            ticketFilter.setCreatedDateLastX(report.getRangeX());
        }

        List<Ticket> tickets = ticketFilterService.getTickets(ticketFilter, userService.getLoggedInUser());

        model.addAttribute("reportYLabel", getGroupByLabel(report.getGroupBy()));
        model.addAttribute("slaReportData", getReportData(tickets, report));
        model.addAttribute("slaReport", report);

        return "sla/reports/gchartview";
    }

    @ModelAttribute("myFilters")
    public List<TicketFilter> myFilters() {
        // Filters owned by the logged-in user, listed for selection in the report form.
        return ticketFilterService.getByUser(userService.getLoggedInUser());
    }

    @ModelAttribute("pubFilters")
    public List<TicketFilter> pubFilters() {
        // Public filters excluding the user's own, so no filter is listed twice alongside
        // myFilters.
        return ticketFilterService.getPublicMinusUser(userService.getLoggedInUser());
    }

    /**
     * Gets the group by label based on the int
     *
     * @param groupByInt the local variable group by
     * @return String of the group by label
     */
    private String getGroupByLabel(int groupByInt) {

        // The codes 1 to 8 match the grouping switch in getReportData. Any other code leaves the
        // label as "BLANK".
        String retVal = "BLANK";

        switch (groupByInt) {
            case 1:
                retVal = getMessageSourceAccessor().getMessage("report.group");
                break;
            case 2:
                retVal = getMessageSourceAccessor().getMessage("report.location");
                break;
            case 3:
                retVal = getMessageSourceAccessor().getMessage("report.category");
                break;
            case 4:
                retVal = getMessageSourceAccessor().getMessage("report.categoryoption");
                break;
            case 5:
                retVal = getMessageSourceAccessor().getMessage("report.technician");
                break;
            case 6:
                retVal = getMessageSourceAccessor().getMessage("report.priority");
                break;
            case 7:
                retVal = getMessageSourceAccessor().getMessage("report.status");
                break;
            case 8:
                retVal = getMessageSourceAccessor().getMessage("report.zenworks10Asset");

        }
        return retVal;
    }

    /**
     * Returns group key mapped to responseAvg, resolutionAvg and closedAvg in hours. The group-by
     * code and calendar choice come from either a live filter or a saved report through
     * SLAReportParams.
     */
    private Map<String, Map<String, Float>> getReportData(List<Ticket> tickets, SLAReportParams filter) {

        Map<String, Map<String, Float>> data = new HashMap<>();

        // Per-key running totals: indexes 0 to 2 hold summed minutes for response, resolution and
        // closed. Indexes 3 to 5 count the tickets that added to each sum.
        Map<String, int[]> totalsByKey = new HashMap<>();

        int groupByInt = filter.getGroupBy();
        for (Ticket ticket : tickets) {
            String key;

            // An unknown group-by code gives a null key. HashMap accepts a null key, so all
            // tickets then fall into one bucket.
            switch (groupByInt) {
                case 1:
                    key = ticket.getGroup().getName();
                    break;
                case 2:
                    key = ticket.getLocation().getName();
                    break;
                case 3:
                    key = ticket.getCategory().getName();
                    break;
                case 4:
                    key = ticket.getCategoryOption().getName();
                    break;
                case 5:
                    UserRoleGroup urg = ticket.getAssignedTo();
                    // A ticket whose assignment has no user role is still in the pool, and is
                    // counted under the localized ticket-pool label.
                    if (urg.getUserRole() == null) {
                        key = getMessageSourceAccessor().getMessage("ticketList.ticketPool");
                    } else {
                        key = urg.getUserRole().getUser().getDisplayName();
                    }
                    break;
                case 6:
                    key = ticket.getPriority().getName();
                    break;
                case 7:
                    key = ticket.getStatus().getName();
                    break;
                case 8:
                    ZenAsset zenAsset = ticket.getZenAsset();
                    // Tickets with no asset share a single bucket under this fixed label.
                    key = zenAsset != null ? zenAsset.getAssetName() : "NO ZEN ASSET";
                    break;
                default:
                    key = null;
            }

            // Get calendar and elapsed time to calculate average
            BusinessHoursCalendar bhc = null;
            String calendarType = filter.getCalendarType();

            // A blank or "sla" type uses the calendar of the ticket's SLA rule. Tickets with no
            // SLA status are skipped, so they count in no bucket at all.
            if (StringUtils.isBlank(calendarType) || filter.getCalendarType().equals("sla")) {
                SLATicketStatus slaTicketStatus = slaTicketStatusService.getByTicket(ticket);
                if (slaTicketStatus == null) {
                    continue;
                }
                bhc = slaTicketStatus.getRule().getBhCalendar();
            } else {
                // "calendar" applies the single calendar chosen in the report. "actual" and any
                // unrecognised type leave bhc null, which means wall-clock minutes.
                if (calendarType.equals("calendar")) {
                    bhc = filter.getBusinessHoursCalendar();
                } else if (calendarType.equals("actual")) {
                    bhc = null;
                }
            }

            // The array is created zero-filled the first time a key is seen and then accumulates
            // over every later ticket with that key.
            int[] totals = totalsByKey.computeIfAbsent(key, k -> new int[6]);
            Calendar createdCal = Calendar.getInstance();
            createdCal.setTime(ticket.getCreatedDate());


            // Each end date adds to its sum only when present. Response, resolution and closed
            // averages can therefore cover different ticket counts.
            if (ticket.getResponseDate() != null) {
                Calendar responseCal = Calendar.getInstance();
                responseCal.setTime(ticket.getResponseDate());
                totals[0] += getElapsedTime(createdCal, responseCal, bhc);
                totals[3]++;
            }

            if (ticket.getResolutionDate() != null) {
                Calendar resolutionCal = Calendar.getInstance();
                resolutionCal.setTime(ticket.getResolutionDate());
                totals[1] += getElapsedTime(createdCal, resolutionCal, bhc);
                totals[4]++;
            }

            if (ticket.getClosedDate() != null) {
                Calendar closedCal = Calendar.getInstance();
                closedCal.setTime(ticket.getClosedDate());
                totals[2] += getElapsedTime(createdCal, closedCal, bhc);
                totals[5]++;
            }

            // Averages are recomputed after every ticket. A zero count uses the sum, which is then
            // 0, to avoid dividing by zero. Example: response times of 30 and 90 minutes give 120
            // / 2 = 60 minutes.
            float responseTimeAvg = totals[3] == 0 ? (float)totals[0] : (float)totals[0] / totals[3];
            float resolutionTimeAvg = totals[4] == 0 ? (float)totals[1] : (float)totals[1] / totals[4];
            float closedTimeAvg = totals[5] == 0 ? (float)totals[2] : (float)totals[2] / totals[5];

            // A new inner map replaces the key's previous entry, so after the last ticket of a
            // bucket it holds averages over all of that bucket's tickets.
            Map<String, Float> innerDataMap = new HashMap<>();

            // Dividing by 60 turns minutes into hours, so the 60-minute example is stored as 1.0.
            innerDataMap.put("responseAvg", responseTimeAvg / 60);
            innerDataMap.put("resolutionAvg", resolutionTimeAvg / 60);
            innerDataMap.put("closedAvg", closedTimeAvg / 60);


            data.put(key, innerDataMap);
        }
        return data;
    }

    /**
     * A null calendar measures wall-clock time; otherwise the business-hours service counts only
     * minutes inside the calendar's hours.
     */
    private int getElapsedTime(Calendar createdCal, Calendar endCal, BusinessHoursCalendar bhc) {
        int retVal;
        if (bhc == null) {
            long diff = endCal.getTime().getTime() - createdCal.getTime().getTime();
            // Integer division truncates toward zero, so 150 seconds counts as 2 minutes. An end
            // date before the created date gives a negative value.
            retVal = (int)(diff / (60 * 1000));
        } else {
            retVal = businessHoursService.getElapsedBusinessTimeInMins(createdCal, endCal, bhc);
        }

        return retVal;
    }
}

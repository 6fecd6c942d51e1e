/*
 * Decides which SLA rule covers a ticket and records whether its first technician response and its
 * resolution have happened, and whether each ran over the rule's limit. checkSLA drives
 * everything: it loads the stored status, picks a rule from the group's model by ticket priority,
 * and asks the time service for business minutes, with paused time removed, between creation and
 * the response or resolution date. The response date is the earliest history entry written by a
 * technician of the ticket's group, checked through the user-role-group service. All three
 * collaborators are set through setters and must be in place before checkSLA runs.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketHistory;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.sla.Rule;
import net.belsavia.ehelpdesk.domain.sla.SLAModel;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;

public class SLAServiceImpl implements SLAService {

    private SLATicketStatusService slaTicketStatusService;
    private UserRoleGroupService userRoleGroupService;
    private SLATimeService slaTimeService;

    public void checkSLA(Ticket ticket, boolean isNewTicket) {

        // A ticket without a group is left as it is, and any stored status for it stays in place.
        if (ticket.getGroup() == null) {
            return;
        }

        // see if ticket status exists
        SLATicketStatus slaStatus = slaTicketStatusService.getByTicket(ticket);

        // get rule
        SLAModel model = ticket.getGroup().getSlaModel();
        // Without a model, or below without a rule for the ticket's priority, the stored status is
        // deleted rather than left stale, so the ticket stops being tracked.
        if (model == null) {
            // there is no model selected for this group
            if (slaStatus != null)  {
                slaTicketStatusService.delete(slaStatus);
            }
            return;
        }
        // The first rule in the model's order whose priorities include the ticket's priority wins,
        // so a priority listed in two rules only ever maps to the earlier one.
        Rule slaRule = getRuleFromSLAModel(model, ticket.getPriority());
        if (slaRule == null) {
            // there is no rule for this model/ticket priority
            if (slaStatus != null)  {
                slaTicketStatusService.delete(slaStatus);
            }
            return;
        }

        // create a new active status if none exists
        if (slaStatus == null) {
            // A new status is stored only by the save at the end of this method, after both checks
            // below have had a chance to fill it in.
            slaStatus = new SLATicketStatus();
            slaStatus.setActive(true);
            slaStatus.setTicket(ticket);
            slaStatus.setRule(slaRule);
        }

        // update rule if needed
        if (!slaStatus.getRule().equals(slaRule)) {
            // Switching rule keeps any completion and breach flags already recorded under the
            // previous rule; only the checks not yet complete are judged against the new one.
            slaStatus.setRule(slaRule);
        }

        // check status against responsetime rule
        if (!slaStatus.isResponseComplete()) {
            SLAMeetsCondition responseSMC = meetsResponseTimeCondition(ticket, slaRule);
            if (responseSMC.isConditionMet()) {
                int ruleTimeMins = slaRule.getResponseTimeInMins();
                slaStatus.setResponseComplete(true);
                slaStatus.setResponseCompletedTimeMins(responseSMC.getTime());
                // The breach test is strictly greater: with a 60-minute rule, a response at 60
                // business minutes is on time and one at 61 is breached.
                if (responseSMC.getTime() > ruleTimeMins) {
                    slaStatus.setResponseBreached(true);
                }
            }
        }

        // check status against resolutiontime rule
        if (!slaStatus.isResolutionComplete()) {
            // Resolution counts as complete as soon as the ticket has a resolution date; with a
            // 480-minute limit, 500 elapsed business minutes marks it breached.
            SLAMeetsCondition rezSMC = meetsResolutionTimeCondition(ticket, slaRule);
            if (rezSMC.isConditionMet()) {
                int ruleTimeMins = slaRule.getResolutionTimeInMins();
                slaStatus.setResolutionComplete(true);
                slaStatus.setResolutionCompletedTimeMins(rezSMC.getTime());
                if (rezSMC.getTime() > ruleTimeMins) {
                    slaStatus.setResolutionBreached(true);
                }
            }
        }

        // Saved on every call, even when nothing changed.
        slaTicketStatusService.save(slaStatus);
    }

    /**
     * Time runs from the ticket's creation to its resolution date on the rule's calendar; with no
     * resolution date the returned object keeps its defaults and the caller ignores its time.
     */
    private SLAMeetsCondition meetsResolutionTimeCondition(Ticket ticket, Rule rule) {
        Date resolutionTimeDate = ticket.getResolutionDate();

        // if null the condition is not met
        SLAMeetsCondition slamc = new SLAMeetsCondition();
        if (resolutionTimeDate != null) {
            slamc.setConditionMet(true);
            int resolutionMins = slaTimeService.getElapsedBusinessTimeExcludingHoldsInMins(ticket, ticket.getCreatedDate(), resolutionTimeDate, rule.getBhCalendar());
            slamc.setTime(resolutionMins);
        }

        return slamc;
    }

    private Rule getRuleFromSLAModel(SLAModel model, TicketPriority priority) {
        for (Rule rule : model.getRules()) {
            if (rule.getPriorities().contains(priority)) {
                return rule;
            }
        }
        return null;
    }

    private SLAMeetsCondition meetsResponseTimeCondition(Ticket ticket, Rule rule) {
        SLAMeetsCondition slamc;

        // get first history where tech responds
        Date responseTimeDate = getResponseTimeDate(ticket);

        // if null the condition is not met
        slamc = new SLAMeetsCondition();
        if (responseTimeDate != null) {
            slamc.setConditionMet(true);
            int responseMins = slaTimeService.getElapsedBusinessTimeExcludingHoldsInMins(ticket, ticket.getCreatedDate(), responseTimeDate, rule.getBhCalendar());
            slamc.setTime(responseMins);
        }

        return slamc;
    }

    /**
     * Sorts a copy of the history by creation date, leaving the ticket's own collection unordered,
     * then returns the date of the earliest entry whose author passes userIsTechInGroup, or null
     * when none does, as when only the submitter has written.
     */
    public Date getResponseTimeDate(Ticket ticket) {
        List<TicketHistory> histList = null;
        histList = new ArrayList<TicketHistory>(ticket.getTicketHistory());
        // sort in ascending order
        Collections.sort(histList, new Comparator<TicketHistory>() {
            public int compare(TicketHistory o1, TicketHistory o2) {
                return o1.getCreatedDate().compareTo(o2.getCreatedDate());
            }
        });

        for (TicketHistory ticketHistory : histList) {
            if (userIsTechInGroup(ticketHistory.getUser(), ticket.getGroup())) {
                return ticketHistory.getCreatedDate();
            }
        }
        return null;
    }

    private boolean userIsTechInGroup(User user, Group group) {
        UserRoleGroup urg = userRoleGroupService.getUserRoleGroupByUserIdAndGroupId(user.getId(), group.getId());
        // Any role whose id is at or below ROLE_TECHNICIAN_ID qualifies, not only that role
        // itself; a user with no membership in the group never does.
        return urg != null && urg.getUserRole().getRole().getId() <= Role.ROLE_TECHNICIAN_ID;
    }

    public void setSlaTicketStatusService(SLATicketStatusService slaTicketStatusService) {
        this.slaTicketStatusService = slaTicketStatusService;
    }

    public void setUserRoleGroupService(UserRoleGroupService userRoleGroupService) {
        this.userRoleGroupService = userRoleGroupService;
    }

    public void setSlaTimeService(SLATimeService slaTimeService) {
        this.slaTimeService = slaTimeService;
    }
}

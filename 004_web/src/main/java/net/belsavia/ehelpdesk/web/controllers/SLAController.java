/*
 * Spring MVC controller under /sla that builds an SLA status dashboard, a drill-down ticket list
 * and a license-expiry page. The dashboard request flows through createSLAStatus, which picks the
 * groups the logged-in user may see, then getSLATechsForGroup, which picks the technician and
 * ticket-pool rows per group, then addSLAStatsToTech, which counts response and resolution tickets
 * as in progress, met or breached. The date window comes from an SLAStatusFilter that defaults to
 * the last three months and is otherwise bound from request parameters through the date editor
 * registered in initBinder. The per-row id set on each technician is the user-role-group id that
 * the drill-down endpoint receives as urgId.
 */
package net.belsavia.ehelpdesk.web.controllers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.sla.SLAStatusFilter;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.service.acl.PermissionService;
import net.belsavia.ehelpdesk.service.sla.SLATicketStatusService;
import net.belsavia.ehelpdesk.web.domain.sla.SLAStatus;
import net.belsavia.ehelpdesk.web.domain.sla.SLAStatusGroup;
import net.belsavia.ehelpdesk.web.domain.sla.SLAStatusTech;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "/sla")
public class SLAController extends ApplicationObjectSupport {

    @Autowired
    private GroupService groupService;
    @Autowired
    private UserService userService;
    @Autowired
    private UserRoleGroupService userRoleGroupService;
    @Autowired
    private SLATicketStatusService slaTicketStatusService;
    @Autowired
    private TicketFilterService ticketFilterService;
    @Autowired
    private LicenseService licenseService;
    @Autowired
    private PermissionService permissionService;

    @RequestMapping(method = RequestMethod.GET)
    public String index(Model model) {
        // Delegates so that /sla and /sla/slaStatus render the same default three-month view.
        return status(model);
    }

    @RequestMapping(value = "slaStatus", method = RequestMethod.GET)
    public String status(Model model) {
        // The default filter runs from three months before now up to now, and the same object is
        // put in the model so the form shows the range used.
        SLAStatusFilter filter = new SLAStatusFilter();
        filter.setFromDate(getFromDate());
        filter.setEndDate(new Date());
        model.addAttribute("slaStatusFilter", filter);
        SLAStatus slaStatus = createSLAStatus(filter);
        model.addAttribute("slaStatus", slaStatus);
        return "sla/index";
    }

    @RequestMapping(value = "/slaStatusWithFilter", method = RequestMethod.GET)
    public String statusWithFilter(Model model, @ModelAttribute SLAStatusFilter filter, BindingResult bindingResult) {
        SLAStatus slaStatus = createSLAStatus(filter);
        model.addAttribute("slaStatus", slaStatus);
        model.addAttribute("slaStatusFilter", filter);
        return "sla/index";
    }

    @RequestMapping(value = "/tickets", method = RequestMethod.GET)
    public String showTickets(Model model, @RequestParam("urgId") Integer urg, @RequestParam("slaType") String slaType,
                              @RequestParam("slastat") Integer slaStat,
                              @RequestParam("start") String start, @RequestParam("end") String end) {
        // Selects tickets created between start and end and assigned to the single user-role-group
        // urg, using the operator codes 7 and 9 as TicketFilter expects them.
        TicketFilter ticketFilter = new TicketFilter();
        ticketFilter.setCreatedDate(start);
        ticketFilter.setCreatedDate2(end);
        ticketFilter.setCreatedDateOperator(7);
        ticketFilter.setAssignedToIds(new Integer[]{urg});
        ticketFilter.setAssignedToIdsOps(new Integer[]{9});
        List<Ticket> tickets = ticketFilterService.getTickets(ticketFilter, userService.getLoggedInUser());
        List<Ticket> tickets1 = new ArrayList<>();
        // Keeps only tickets that have an SLA status and fall in the bucket slaStat names,
        // mirroring addSLAStatsToTech: 0 is not complete, 1 is complete and not breached, 2 is
        // complete and breached. Any other slaStat yields an empty list.
        for (Ticket ticket : tickets) {
            SLATicketStatus sta = slaTicketStatusService.getByTicket(ticket);
            if (sta != null) {
                // Exactly "response" selects the response flags; every other slaType value falls
                // through to the resolution flags.
                if (slaType.equals("response")) {
                    switch (slaStat) {
                        case 0: if (!sta.isResponseComplete()) { tickets1.add(ticket); } break;
                        case 1: if (sta.isResponseComplete() && !sta.isResponseBreached()) { tickets1.add(ticket); } break;
                        case 2: if (sta.isResponseComplete() && sta.isResponseBreached()) { tickets1.add(ticket); } break;
                    }
                } else {
                    switch (slaStat) {
                        case 0: if (!sta.isResolutionComplete()) { tickets1.add(ticket); } break;
                        case 1: if (sta.isResolutionComplete() && !sta.isResolutionBreached()) { tickets1.add(ticket); } break;
                        case 2: if (sta.isResolutionComplete() && sta.isResolutionBreached()) { tickets1.add(ticket); } break;
                    }
                }
            }
        }

        model.addAttribute("tickets", tickets1);

        return "sla/tickets";
    }

    @RequestMapping(value = "/expired", method = RequestMethod.GET)
    public String expired(Model model) {
        Date dUPDate = licenseService.getUPDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // With no UP date the view receives the literal text 'NO DATE', quotes included, instead
        // of a formatted date.
        if (dUPDate == null) {
            model.addAttribute("update", "'NO DATE'");
        } else {
            model.addAttribute("update", sdf.format(dUPDate));
        }

        return "sla/expired";
    }

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects out-of-range months or days instead of rolling them into
        // later dates; the true argument below lets blank input bind as null.
        dateFormat.setLenient(false);

        binder.registerCustomEditor(Date.class, new CustomDateEditor(dateFormat, true));
    }

    private Date getFromDate() {
        Calendar cal = Calendar.getInstance();
        // Subtracting months keeps the current time of day, and a day past the end of the shorter
        // target month is clamped to that month's last day.
        cal.add(Calendar.MONTH, -3);
        return cal.getTime();
    }

    private SLAStatus createSLAStatus(SLAStatusFilter filter) {

        User currentUser = userService.getLoggedInUser();

        // A non-admin user gets a group once for each qualifying role entry in it, so the list is
        // not deduplicated.
        List<Group> groupList = new ArrayList<>();

        // if the user is admin, add all groups, otherwise if the user
        // has Manager, Technician, or Work For role, add the group

        if (currentUser.isAdmin()) {
            groupList.addAll(groupService.getGroups());
        } else {
            List<UserRoleGroup> userUrgs = userRoleGroupService.getUserRoleGroupByUserId(currentUser.getId());
            for (UserRoleGroup userUrg : userUrgs) {
                Role role = userUrg.getUserRole().getRole();
                if (role.isManager() || role.isTech() || role.isWfp()) {
                    groupList.add(userUrg.getGroup());
                }
            }
        }

        // at this point we have a list of groups the current user has
        // Manager, Technician, or Work For role

        SLAStatus slaStatus = new SLAStatus();

        // Groups without an SLA model are skipped, so every SLAStatusGroup built here reports the
        // model as present.
        for (Group group : groupList) {
            // if SLA model is not present for the group just skip it
            if (group.getSlaModel() == null) continue;
            SLAStatusGroup g = new SLAStatusGroup();
            g.setName(group.getName());
            g.setId(group.getId());
            g.setSlaModelPresent(group.getSlaModel() != null);

            g.setTechnicians(getSLATechsForGroup(currentUser, group, filter));

            slaStatus.getGroups().add(g);
        }

        return slaStatus;
    }

    private List<SLAStatusTech> getSLATechsForGroup(User user, Group group, SLAStatusFilter filter) {
        List<SLAStatusTech> slaStatusTechs = new ArrayList<>();

        // check to see if the user can view all slaStatus, otherwise just show them
        // their own.
        List<UserRoleGroup> techMgrUrgs = new ArrayList<>();

        // The permission is checked per group, so one user can see every manager and technician
        // row in one group and only their own row in another.
        if (permissionService.hasGroupPermission("group.viewAllGroupSlaStatus", group)) {
            techMgrUrgs.addAll(userRoleGroupService.getManagerTechnicianUserRoleGroupByGroupId(group));
        } else {
            // Without the permission, the user's own entry is shown only for a manager or
            // technician role, not a WFP role. The group's ticket pool entry is always added in
            // this branch.
            UserRoleGroup userUrg = userRoleGroupService.getUserRoleGroupByUserIdAndGroupId(user.getId(), group.getId());
            if (userUrg.getUserRole().getRole().isManager() || userUrg.getUserRole().getRole().isTech()) {
                techMgrUrgs.add(userUrg);
            }

            UserRoleGroup tpUrg = userRoleGroupService.getTicketPoolByGroupId(group.getId());
            techMgrUrgs.add(tpUrg);
        }

        for (UserRoleGroup urg : techMgrUrgs) {
            SLAStatusTech tech = new SLAStatusTech();
            tech.setTechId(urg.getId());
            // A ticket-pool entry is recognised by having no user role, so its name comes from the
            // ticketList.ticketPool message and no role label is set.
            if(urg.getUserRole() == null) {
                tech.setDisplayName(getMessageSourceAccessor().getMessage("ticketList.ticketPool"));
            } else {
                tech.setDisplayName(urg.getUserRole().getUser().getDisplayName());
                // The role name is used as a message key so the role label is localised.
                tech.setRole(getMessageSourceAccessor().getMessage(urg.getUserRole().getRole().getName()));
            }

            addSLAStatsToTech(tech, urg, filter);

            slaStatusTechs.add(tech);
        }

        return slaStatusTechs;
    }

    private void addSLAStatsToTech(SLAStatusTech tech, UserRoleGroup urg, SLAStatusFilter filter) {
        // Each status lands in exactly one bucket per dimension, and response and resolution are
        // counted independently, so each triple sums to slats.size(). For example, a ticket
        // answered on time but still open adds one to respMet and one to rezIP.
        List<SLATicketStatus> slats = slaTicketStatusService.getSLATicketStatusForUrg(urg, filter);

        int respIP = 0; int respMet = 0; int respBr = 0;
        int rezIP = 0; int rezMet = 0; int rezBr = 0;

        for (SLATicketStatus slat : slats) {

            if (!slat.isResponseComplete()) {
                respIP++;
            } else if (slat.isResponseBreached()) {
                respBr++;
            } else {
                respMet++;
            }
            if (!slat.isResolutionComplete()) {
                rezIP++;
            } else if (slat.isResolutionBreached()) {
                rezBr++;
            } else {
                rezMet++;
            }
        }

        tech.setResponseInProgress(respIP);
        tech.setResponseMet(respMet);
        tech.setResponseBreached(respBr);
        tech.setResolutionInProgress(rezIP);
        tech.setResolutionMet(rezMet);
        tech.setResolutionBreached(rezBr);
    }
}

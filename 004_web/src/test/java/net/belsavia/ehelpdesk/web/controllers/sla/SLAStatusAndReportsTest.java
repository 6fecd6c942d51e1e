/*
 * Checks the SLA status page, the SLA ticket list, saved SLA reports and the report chart views
 * against tickets built in the test. Helper methods build the data in a fixed order: group
 * (optionally with an SLA model, one rule and a calendar), then the admin as a technician in that
 * group, then tickets dated a day back, then SLA ticket statuses tied to the group's first rule. A
 * session is bound to the thread and the admin is put in the security context before each test,
 * and both are released afterwards. Report tests pass a private ticket filter over the test's
 * groups, so only tickets created here are counted.
 */
package net.belsavia.ehelpdesk.web.controllers.sla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.Rule;
import net.belsavia.ehelpdesk.domain.sla.SLAModel;
import net.belsavia.ehelpdesk.domain.sla.SLAReport;
import net.belsavia.ehelpdesk.domain.sla.SLATicketStatus;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.TicketService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.service.UserRoleService;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;
import net.belsavia.ehelpdesk.service.sla.SLAModelService;
import net.belsavia.ehelpdesk.service.sla.SLAReportService;
import net.belsavia.ehelpdesk.service.sla.SLATicketStatusService;
import net.belsavia.ehelpdesk.web.AbstractWebTest;
import net.belsavia.ehelpdesk.web.controllers.SLAController;
import net.belsavia.ehelpdesk.web.controllers.SLAReportController;
import net.belsavia.ehelpdesk.web.controllers.SLAReportViewController;
import net.belsavia.ehelpdesk.web.domain.sla.SLAStatus;
import net.belsavia.ehelpdesk.web.domain.sla.SLAStatusGroup;
import net.belsavia.ehelpdesk.web.domain.sla.SLAStatusTech;

import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class SLAStatusAndReportsTest extends AbstractWebTest {

    @Autowired private SessionFactory sessionFactory;
    @Autowired private GroupService groupService;
    @Autowired private RoleService roleService;
    @Autowired private UserRoleService userRoleService;
    @Autowired private UserRoleGroupService userRoleGroupService;
    @Autowired private TicketService ticketService;
    @Autowired private TicketFilterService ticketFilterService;
    @Autowired private SLAModelService slaModelService;
    @Autowired private SLATicketStatusService slaTicketStatusService;
    @Autowired private SLAReportService slaReportService;
    @Autowired private BusinessHoursService businessHoursService;

    /**
     * JUnit 4 makes a new instance per test method, so each test gets a fresh prefix for its
     * groups, tickets, filters and reports.
     */
    private final String unique = "sla" + System.nanoTime();
    private User admin;

    @Before
    public void openSessionAndSignIn() {
        Session session = sessionFactory.openSession();
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        admin = userService.getUserById(User.ADMIN_ID);
        // The principal here is the admin's login id string rather than a UserDetails object.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(admin.getLoginId(), "admin"));
    }

    @After
    public void closeSession() {
        SecurityContextHolder.clearContext();
        SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
        holder.getSession().close();
    }

    /**
     * With withModel, the calendar is saved before the model so that the model's single rule
     * points at a stored calendar. The group is saved last, linked to the model.
     */
    private Group group(String name, boolean withModel) {
        Group group = new Group();
        group.setName(unique + name);
        if (withModel) {
            SLAModel slaModel = new SLAModel();
            slaModel.setName(unique + name);
            BusinessHoursCalendar bhc = new BusinessHoursCalendar();
            bhc.setName(unique + name);
            bhc.setMonday(true);
            bhc.setStartTime("8:00");
            bhc.setEndTime("17:00");
            businessHoursService.save(bhc);
            Rule rule = new Rule();
            rule.setBhCalendar(bhc);
            slaModel.addRule(rule);
            slaModelService.save(slaModel);
            group.setSlaModel(slaModel);
        }
        groupService.saveGroup(group);
        return group;
    }

    /**
     * Reuses the admin's technician UserRole if one exists, or creates it. A new UserRoleGroup
     * tying that role to the group is saved on every call.
     */
    private UserRoleGroup adminAsTechnician(Group group) {
        UserRole userRole = userRoleService.getUserRoleByUserIdAndRoleId(User.ADMIN_ID, Role.ROLE_TECHNICIAN_ID);
        if (userRole == null) {
            userRole = new UserRole();
            userRole.setUser(admin);
            userRole.setRole(roleService.getRoleById(Role.ROLE_TECHNICIAN_ID));
            userRoleService.save(userRole);
        }
        UserRoleGroup urg = new UserRoleGroup();
        urg.setUserRole(userRole);
        urg.setGroup(group);
        userRoleGroupService.saveUserRoleGroup(urg);
        return urg;
    }

    /**
     * The ticket is created 24 hours ago, so it falls inside the past-week range used by the
     * tests. The response date is responseMins later: for example, 10 gives a response 10 minutes
     * after creation.
     */
    private Ticket ticket(Group group, UserRoleGroup urg, int responseMins) {
        Ticket ticket = new Ticket();
        ticket.setSubject(unique);
        ticket.setGroup(group);
        ticket.setAssignedTo(urg);
        Date created = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
        ticket.setCreatedDate(created);
        ticket.setResponseDate(new Date(created.getTime() + responseMins * 60 * 1000L));
        ticketService.saveOnly(ticket);
        return ticket;
    }

    /**
     * Only for groups made with a model, because it takes the first rule of the group's SLA model.
     * Every status is active with response complete, and only the breach flag varies.
     */
    private SLATicketStatus slaStatus(Ticket ticket, boolean responseBreached) {
        SLATicketStatus status = new SLATicketStatus();
        status.setTicket(ticket);
        status.setRule(ticket.getGroup().getSlaModel().getRules().iterator().next());
        status.setActive(true);
        status.setResponseComplete(true);
        status.setResponseBreached(responseBreached);
        slaTicketStatusService.save(status);
        return status;
    }

    @Test
    public void slaStatusCountsPerGroupAndTechnicianAndListsTheTickets() throws Exception {
        Group group = group("g", true);
        Group noModel = group("n", false);
        UserRoleGroup urg = adminAsTechnician(group);
        // Three tickets for one technician: one with a breached response status, one with a met
        // status, and one with no status.
        Ticket breached = ticket(group, urg, 10);
        slaStatus(breached, true);
        slaStatus(ticket(group, urg, 10), false);
        ticket(group, urg, 10);

        MockMvc mvc = behindLicence(SLAController.class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String weekAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
        MvcResult result = mvc.perform(get("/sla/slaStatusWithFilter").param("fromDate", weekAgo).param("endDate", today))
                .andExpect(forwardedUrl("/WEB-INF/jsp/sla/index.jsp")).andReturn();
        // The group without an SLA model must never be listed, and the group under test is picked
        // out by id.
        SLAStatusGroup shown = null;
        for (SLAStatusGroup g : ((SLAStatus) result.getModelAndView().getModel().get("slaStatus")).getGroups()) {
            assertTrue(!g.getId().equals(noModel.getId()));
            if (g.getId().equals(group.getId())) {
                shown = g;
            }
        }
        SLAStatusTech tech = shown.getTechnicians().get(0);
        assertEquals(urg.getId(), tech.getTechId());
        // One breached and one met response. The two statuses, neither marked resolution complete,
        // give resolution in progress 2.
        assertEquals(Integer.valueOf(1), tech.getResponseBreached());
        assertEquals(Integer.valueOf(1), tech.getResponseMet());
        assertEquals(Integer.valueOf(0), tech.getResponseInProgress());
        assertEquals(Integer.valueOf(2), tech.getResolutionInProgress());

        mvc.perform(get("/sla").param("x", "1")).andExpect(model().attributeExists("slaStatus", "slaStatusFilter"));

        // For this technician, the response list with slastat 2 over the past week must return
        // only the breached ticket.
        result = mvc.perform(get("/sla/tickets").param("urgId", urg.getId().toString()).param("slaType", "response")
                .param("slastat", "2").param("start", weekAgo).param("end", today))
                .andExpect(forwardedUrl("/WEB-INF/jsp/sla/tickets.jsp")).andReturn();
        List<Ticket> tickets = (List<Ticket>) result.getModelAndView().getModel().get("tickets");
        assertEquals(1, tickets.size());
        assertEquals(breached.getId(), tickets.get(0).getId());

        // With nothing recorded, the expired page shows the literal 'NO DATE' as its update time.
        mvc.perform(get("/sla/expired")).andExpect(forwardedUrl("/WEB-INF/jsp/sla/expired.jsp"))
                .andExpect(model().attribute("update", "'NO DATE'"));
    }

    /**
     * Builds a private filter owned by the admin that lists each given group's id, paired with
     * operator value 9 at the same index.
     */
    private TicketFilter filterOf(Group... groups) {
        TicketFilter filter = new TicketFilter();
        filter.setName(unique);
        filter.setUser(admin);
        filter.setPrivateFilter(true);
        Integer[] ids = new Integer[groups.length];
        Integer[] ops = new Integer[groups.length];
        for (int i = 0; i < groups.length; i++) {
            ids[i] = groups[i].getId();
            ops[i] = 9;
        }
        filter.setGroupIds(ids);
        filter.setGroupIdsOps(ops);
        ticketFilterService.save(filter);
        return filter;
    }

    @Test
    public void savedReportIsStoredEditedAndDeleted() throws Exception {
        TicketFilter filter = filterOf(group("r", false));
        MockMvc mvc = behindLicence(SLAReportController.class);
        mvc.perform(get("/sla/reports/new")).andExpect(forwardedUrl("/WEB-INF/jsp/sla/reports/form.jsp"))
                .andExpect(model().attributeExists("slaReport", "myFilters", "pubFilters"));
        // The report is saved for the signed-in admin and redirects to its edit page.
        MvcResult result = mvc.perform(post("/sla/reports").param("name", unique).param("ticketFilter", filter.getId().toString())
                .param("groupBy", "1").param("rangeOperator", "0").param("calendarType", "actual"))
                .andExpect(status().is3xxRedirection()).andReturn();
        SLAReport saved = null;
        // Finds the new report among the admin's reports by its unique name.
        for (SLAReport r : slaReportService.getByUser(admin)) {
            if (unique.equals(r.getName())) {
                saved = r;
            }
        }
        assertEquals("redirect:/sla/reports/" + saved.getId() + "/edit", "redirect:" + result.getResponse().getRedirectedUrl());
        assertEquals(filter.getId(), saved.getTicketFilter().getId());
        assertEquals(User.ADMIN_ID, saved.getUser().getId());

        // The update only sends name and groupBy, and groupBy must change to 6.
        mvc.perform(post("/sla/reports/" + saved.getId()).param("name", unique).param("groupBy", "6"))
                .andExpect(redirectedUrl("/sla/reports/" + saved.getId() + "/edit"));
        assertEquals(Integer.valueOf(6), slaReportService.getById(saved.getId()).getGroupBy());
        mvc.perform(get("/sla/reports/" + saved.getId() + "/edit")).andExpect(model().attribute("slaReport", saved));

        // The new-report dialog accepts all its settings as short query parameters and renders the
        // dialog view.
        mvc.perform(get("/sla/reports/newdialog").param("tfId", filter.getId().toString()).param("gbId", "5")
                .param("rOp", "7").param("rX", "0").param("rd1", "2020-01-01").param("rd2", "2020-02-01"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/sla/reports/newdialog.jsp"));

        mvc.perform(post("/sla/reports/delete/" + saved.getId())).andExpect(status().isOk());
        assertNull(slaReportService.getById(saved.getId()));
    }

    @Test
    public void chartAveragesAreKeptPerGroupKey() throws Exception {
        Group a = group("a", false);
        Group b = group("b", false);
        // Tickets go to each group's ticket pool, so no technician setup is needed.
        UserRoleGroup poolA = userRoleGroupService.getTicketPoolByGroupId(a.getId());
        UserRoleGroup poolB = userRoleGroupService.getTicketPoolByGroupId(b.getId());
        ticket(a, poolA, 60);
        ticket(a, poolA, 61);
        ticket(b, poolB, 30);
        TicketFilter filter = filterOf(a, b);

        SLAReport report = new SLAReport();
        report.setName(unique);
        report.setUser(admin);
        report.setTicketFilter(filter);
        report.setGroupBy(1);
        report.setRangeOperator(0);
        report.setCalendarType("actual");
        slaReportService.save(report);

        MockMvc mvc = behindLicence(SLAReportViewController.class);
        MvcResult result = mvc.perform(get("/sla/reports/gchart/" + report.getId() + "/view"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/sla/reports/gchartview.jsp"))
                .andExpect(model().attribute("reportYLabel", "Group")).andReturn();
        Map<String, Map<String, Float>> data = (Map<String, Map<String, Float>>) result.getModelAndView().getModel().get("slaReportData");
        assertEquals(2, data.size());
        // responseAvg is in hours and kept per group name. Group a has responses of 60 and 61
        // minutes, so (60 + 61) / 2 / 60 ≈ 1.008. Group b has 30 minutes, which gives 0.5.
        assertEquals(121f / 2 / 60, data.get(a.getName()).get("responseAvg"), 0.0001f);
        assertEquals(0.5f, data.get(b.getName()).get("responseAvg"), 0.0001f);

        mvc.perform(get("/sla/reports/gchart/response-resolution")).andExpect(model().attributeExists("slaReportFilter", "businessHoursCalendars"))
                .andExpect(forwardedUrl("/WEB-INF/jsp/sla/reports/response-resolution.jsp"));
        // The unsaved-filter variant of the chart takes the same settings as request parameters
        // and must give the same average for group b.
        result = mvc.perform(get("/sla/reports/gchart/response-resolutionWithFilter").param("ticketFilter", filter.getId().toString())
                .param("groupBy", "1").param("rangeOperator", "0").param("calendarType", "actual")).andReturn();
        data = (Map<String, Map<String, Float>>) result.getModelAndView().getModel().get("slaReportData");
        assertEquals(0.5f, data.get(b.getName()).get("responseAvg"), 0.0001f);
    }

    @Test
    public void chartViewLeavesTheSavedFilterAsItWas() throws Exception {
        TicketFilter filter = filterOf(group("c", false));
        SLAReport report = new SLAReport();
        report.setName(unique);
        report.setUser(admin);
        report.setTicketFilter(filter);
        report.setGroupBy(1);
        report.setRangeOperator(1);
        report.setCalendarType("actual");
        slaReportService.save(report);
        // After the clear, the flush mode is set to manual, so changes the view makes to session
        // entities are written only if something flushes them explicitly. The final clear and
        // reload then show whether the stored filter was changed.
        Session session = sessionFactory.getCurrentSession();
        session.clear();
        session.setFlushMode(FlushMode.MANUAL);

        behindLicence(SLAReportViewController.class).perform(get("/sla/reports/gchart/" + report.getId() + "/view"))
                .andExpect(model().attributeExists("slaReportData"));
        session.clear();
        // The report's range operator must not have been written into the saved filter's
        // created-date operator, which stays null.
        assertNull(ticketFilterService.getById(filter.getId()).getCreatedDateOperator());
    }
}

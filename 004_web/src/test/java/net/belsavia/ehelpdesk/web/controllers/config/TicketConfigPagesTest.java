/*
 * Drives the dashboard editor and the template-master recurrence editor through MockMvc instances
 * from behindLicence, checking the views, redirects, model errors and stored entities. Each test
 * runs on one Hibernate session that the @Before method opens, filters and binds to the thread,
 * with the admin user signed in. The @After method signs out and unbinds and closes that session.
 * flushAndClear is called between requests and reads so that later service reads load what the
 * database holds rather than instances cached in the session.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;

import java.util.List;

import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.TicketTemplateMaster;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.dashboard.Dashboard;
import net.belsavia.ehelpdesk.service.DashboardService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.TemplateMasterService;
import net.belsavia.ehelpdesk.service.UserDetailsImpl;
import net.belsavia.ehelpdesk.web.AbstractConfigServletTest;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.SessionFactoryUtils;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class TicketConfigPagesTest extends AbstractConfigServletTest {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private DashboardService dashboardService;

    @Autowired
    private TemplateMasterService templateMasterService;

    @Autowired
    private GroupService groupService;

    /**
     * Opens a session and binds it to the thread so that sessionFactory.getCurrentSession(), as
     * called by flushAndClear and by the services, resolves to this one session for the whole
     * test. The admin is wrapped in UserDetailsImpl so the principal carries its authorities, and
     * the three-argument token constructor marks the authentication as authenticated.
     */
    @Before
    public void openSession() {
        Session session = sessionFactory.openSession();
        // Applies the shared session filters before any query runs, so the controllers see data
        // the way the running application would.
        HibernateSessionFilterUtils.enableCommonSesssionFilters(session);
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        UserDetailsImpl admin = new UserDetailsImpl(userService.getUserById(User.ADMIN_ID));
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
    }

    /**
     * Undoes both steps of openSession. The security context is cleared so the next test does not
     * inherit the admin login. unbindResource throws if nothing is bound, so this relies on
     * openSession having run.
     */
    @After
    public void closeSession() {
        SecurityContextHolder.clearContext();
        SessionFactoryUtils.closeSession(((SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory)).getSession());
    }

    /**
     * Flush must come before clear. Clearing first would throw away pending changes, and the
     * assertions that follow would read values that never reached the database.
     */
    private void flushAndClear() {
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();
    }

    @Test
    public void dashboardIsCreatedRenamedAndCharted() throws Exception {
        // The dashboard name gets a nanoTime suffix so it does not collide with dashboards left by
        // other runs.
        MockMvc page = behindLicence(DashboardFormController.class);
        page.perform(get("/dashboardEdit.glml")).andExpect(forwardedUrl("/WEB-INF/jsp/config/dashboards/dashboardEdit.jsp"));
        String name = "Service desk " + System.nanoTime();
        String location = page.perform(post("/dashboardEdit.glml").param("name", name))
                .andExpect(redirectedUrlPattern("/config/dashboardEdit.glml?dashId=*"))
                .andReturn().getResponse().getRedirectedUrl();
        // The id is taken from the text after '='. For example,
        // "/config/dashboardEdit.glml?dashId=17" gives 17.
        Integer dashId = Integer.valueOf(location.substring(location.indexOf('=') + 1));
        flushAndClear();

        // The post carries dashId, so it renames the existing dashboard instead of creating a
        // second one, and it redirects back to the same id.
        page.perform(post("/dashboardEdit.glml").param("dashId", dashId.toString()).param("name", name + " 2"))
                .andExpect(redirectedUrlPattern("/config/dashboardEdit.glml?dashId=" + dashId));
        flushAndClear();
        assertEquals(name + " 2", dashboardService.getById(dashId).getName());
        // A blank name must be refused with a field error on "name" and a forward back to the
        // form, not a redirect.
        page.perform(post("/dashboardEdit.glml").param("dashId", dashId.toString()).param("name", ""))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/dashboards/dashboardEdit.jsp"))
                .andExpect(model().attributeHasFieldErrors("dashboard", "name"));
        // Clears without flushing, so anything the rejected post left unflushed is dropped and the
        // following read shows that the stored name is still the earlier rename.
        sessionFactory.getCurrentSession().clear();
        assertEquals(name + " 2", dashboardService.getById(dashId).getName());

        // A newly created dashboard has no charts, so the charts page must show drill-down level 0
        // and an empty chart list.
        page.perform(get("/charts.glml").param("dashId", dashId.toString()))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/dashboards/charts.jsp"))
                .andExpect(model().attribute("drillDownLevel", 0))
                .andExpect(model().attribute("charts", (List<?>) java.util.Collections.emptyList()));
        assertEquals(name + " 2", ((Dashboard) page.perform(get("/charts.glml").param("dashId", dashId.toString()))
                .andReturn().getModelAndView().getModel().get("dashboard")).getName());
    }

    @Test
    public void recurrenceIsSavedOrAnsweredWithErrors() throws Exception {
        // A template master is saved with a group, so a group is created first under a unique
        // name.
        Group group = new Group();
        group.setName("recurrence-" + System.nanoTime());
        groupService.saveGroup(group);
        TicketTemplateMaster master = new TicketTemplateMaster();
        master.setName("Weekly check " + System.nanoTime());
        master.setGroup(group);
        templateMasterService.save(master);
        flushAndClear();
        String id = master.getId().toString();
        MockMvc page = behindLicence(TemplateMasterRecurrenceFormController.class);

        page.perform(get("/templateMasterRecurrenceEdit.glml").param("ticketTemplateMasterId", id))
                .andExpect(forwardedUrl("/WEB-INF/jsp/config/ticketTemplates/templateMasterRecurrenceEdit.jsp"))
                .andExpect(model().attributeExists("schedule"));

        // This post has no day-of-week flag set. The controller must answer with a JSON error body
        // naming that rule and an error status, not with a view.
        page.perform(post("/templateMasterRecurrenceEdit.glml").param("ticketTemplateMasterId", id)
                .param("pattern", "2").param("weeklyInterval", "1").param("rangeStartDate", "2030-01-07").param("rangeEnd", "3"))
                .andExpect(content().string(containsString("\"errors\":[\"Choose at least one day of the week\"]")))
                .andExpect(content().string(containsString("\"status\":\"error\"")));

        // Adding onMonday makes the same kind of post valid, and the exact body
        // {"status":"success"} is expected.
        page.perform(post("/templateMasterRecurrenceEdit.glml").param("ticketTemplateMasterId", id)
                .param("pattern", "2").param("weeklyInterval", "2").param("onMonday", "true")
                .param("rangeStartDate", "2030-01-07").param("rangeEnd", "1").param("rangeEndAfterOccurence", "5"))
                .andExpect(content().string("{\"status\":\"success\"}"));
        // Flushing and clearing makes the assertions below read the schedule the controller
        // stored, not the object from this test.
        flushAndClear();
        TicketTemplateMaster stored = templateMasterService.getById(master.getId());
        assertEquals(Integer.valueOf(2), stored.getRecurrenceSchedule().getWeeklyInterval());
        assertEquals(true, stored.getRecurrenceSchedule().getOnMonday());
        assertEquals(Integer.valueOf(5), stored.getRecurrenceSchedule().getRangeEndAfterOccurence());
    }
}

/*
 * Runs ApplicationInitializer.init against the full application context and checks the seed data
 * it leaves behind. The checks cover the admin user with a bcrypt hash of "admin", five roles
 * looked up by name, the technician role's fixed id, the closed status, ticket priorities with ids
 * -3 to -1, and a LICENSE_EXISTS attribute of false on the servlet context. init is called
 * directly on a context that is already running, so every check depends on data that init creates
 * or finds.
 */
package net.belsavia.ehelpdesk.web.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletContext;

import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.StatusService;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.UserService;
import net.belsavia.ehelpdesk.web.utils.ApplicationConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = {
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-db.xml",
        "classpath:net/belsavia/ehelpdesk/dao/hibernate/appContext-dao.xml",
        "classpath:net/belsavia/ehelpdesk/service/appContext-service.xml",
        "classpath:net/belsavia/ehelpdesk/web/appContext-web.xml",
        "classpath:appContext-security3.xml"})
public class ApplicationInitializerTest {

    @Autowired
    private ApplicationInitializer applicationInitializer;

    @Autowired
    private UserService userService;

    @Autowired
    private RoleService roleService;

    @Autowired
    private StatusService statusService;

    @Autowired
    private TicketPriorityService ticketPriorityService;

    @Autowired
    private ServletContext servletContext;

    @Test
    public void startSeedsWhatTheCodeReadsAndRunsAgainOnTheSameDatabase() {
        applicationInitializer.init();

        User admin = userService.getUserById(User.ADMIN_ID);
        assertTrue(admin.isAdmin());
        // A new encoder can check the stored hash because a bcrypt hash carries its own salt and
        // cost.
        assertTrue(new BCryptPasswordEncoder().matches("admin", admin.getBcryptPassword()));
        for (String name : new String[]{"ROLE_TECHNICIAN", "ROLE_MANAGER", "ROLE_WFPARTICIPANT", "ROLE_USER", "ROLE_MEMBER"}) {
            assertNotNull(name, roleService.getRoleByName(name));
        }
        assertEquals("ROLE_TECHNICIAN", roleService.getRoleById(Role.ROLE_TECHNICIAN_ID).getName());
        assertNotNull(statusService.getStatusById(Status.CLOSED));
        // The loop checks ids -3, -2 and -1 in turn.
        for (int id = -3; id <= -1; id++) {
            assertNotNull(ticketPriorityService.getPriorityById(id));
        }
        // The attribute is cast to Boolean and unboxed, so if it were missing the test would stop
        // with a NullPointerException instead of an assertion failure.
        assertFalse((Boolean) servletContext.getAttribute(ApplicationConstants.LICENSE_EXISTS));
    }
}

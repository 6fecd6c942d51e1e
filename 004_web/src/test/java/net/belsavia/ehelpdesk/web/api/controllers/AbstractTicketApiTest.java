/*
 * Runs each test as one request of the app: @Before opens a Hibernate session, turns on the common
 * session filters, binds the session to the session factory on this thread and signs in the admin,
 * and @After undoes both in reverse order. Services, controllers and flushAndClear all then work
 * through that single bound session until the test ends. The helpers create a plain user or a
 * group with a System.nanoTime suffix so repeated runs do not collide, read a mock response as a
 * Jackson tree, and reduce a validation answer to its field names.
 */
package net.belsavia.ehelpdesk.web.api.controllers;

import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.UserDetailsImpl;
import net.belsavia.ehelpdesk.web.AbstractWebTest;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.orm.hibernate4.SessionFactoryUtils;
import org.springframework.orm.hibernate4.SessionHolder;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * Runs each test as one request of the running app: a Hibernate session held open for the whole
 * test (as GLOpenSessionInViewFilter does) and a signed-in API caller (as the JWT filter leaves it).
 */
public abstract class AbstractTicketApiTest extends AbstractWebTest {

    @Autowired
    protected SessionFactory sessionFactory;

    @Autowired
    protected GroupService groupService;

    @Before
    public void openSessionAndSignInAdmin() {
        Session session = sessionFactory.openSession();
        HibernateSessionFilterUtils.enableCommonSesssionFilters(session);
        // Binding the holder under the factory key lets code on this thread that looks the session
        // up by the factory, such as getCurrentSession in flushAndClear, find this session;
        // unbinding in @After is needed before it is closed.
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        signIn(userService.getUserById(User.ADMIN_ID));
    }

    @After
    public void closeSessionAndSignOut() {
        // The sign-in is cleared before the session is closed, so nothing later on this thread
        // keeps the admin as principal.
        SecurityContextHolder.clearContext();
        SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
        SessionFactoryUtils.closeSession(holder.getSession());
    }

    protected void signIn(User user) {
        UserDetailsImpl details = new UserDetailsImpl(user);
        // The principal is the UserDetailsImpl itself with null credentials and its own
        // authorities, so code that reads the principal from the context gets the wrapped User.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(details, null, details.getAuthorities()));
    }

    /** A user with no role in any group: may view no ticket that is not his. */
    protected User newPlainUser() {
        User user = new User();
        user.setLoginId("plain" + System.nanoTime());
        user.setFirstName("Plain");
        user.setLastName("User");
        user.setEmail(user.getLoginId() + "@example.com");
        userService.saveUser(user);
        return user;
    }

    protected Group newGroup(String prefix) {
        Group group = new Group();
        group.setName(prefix + System.nanoTime());
        groupService.saveGroup(group);
        return group;
    }

    protected JsonNode json(ResultActions result) throws Exception {
        return json(result.andReturn().getResponse());
    }

    protected JsonNode json(MockHttpServletResponse response) throws Exception {
        return new ObjectMapper().readTree(response.getContentAsString());
    }

    /** The field names of a ValidationErrorDto answer, in order, as a JSON array. */
    protected String fields(ResultActions result) throws Exception {
        // Names are added in the order of the answer's fieldErrors, so with errors on group then
        // name the result is the string ["group","name"], which tests compare as text.
        ArrayNode names = new ObjectMapper().createArrayNode();
        // Jackson's get returns null for a missing key, so an answer without fieldErrors ends in a
        // NullPointerException rather than an empty array.
        for (JsonNode error : json(result).get("fieldErrors")) {
            names.add(error.get("field").asText());
        }
        return names.toString();
    }

    /**
     * Flush writes pending inserts and updates so later queries see them; clear detaches every
     * loaded object so the next reads come back from the database instead of the session cache.
     */
    protected void flushAndClear() {
        Session session = sessionFactory.getCurrentSession();
        session.flush();
        session.clear();
    }
}

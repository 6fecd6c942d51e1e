/*
 * Extends Spring's open-session-in-view filter so that the Hibernate session bound to each request
 * already has the common session filters enabled before any controller or view uses it.
 */
package net.belsavia.ehelpdesk.web.filters;

import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.orm.hibernate4.support.OpenSessionInViewFilter;

/**
 * Filter that binds a Hibernate 4 Session to the thread for the entire processing of the request.
 * The <code>GLOpenSessionInViewFilter</code> adds a call to {@link HibernateSessionFilterUtils#enableCommonSesssionFilters(org.hibernate.Session)}
 * after the session is opened.
 */
public class GLOpenSessionInViewFilter extends OpenSessionInViewFilter {

    @Override
    protected Session openSession(SessionFactory sessionFactory) throws DataAccessResourceFailureException {
        Session session = super.openSession(sessionFactory);
        // Must run after super.openSession has produced the session and before it is returned for
        // binding, since filters can only be enabled on an opened session.
        HibernateSessionFilterUtils.enableCommonSesssionFilters(session);

        return session;
    }
}

/*
 * Subclasses Spring's Hibernate open-session-in-view interceptor without changing its behaviour:
 * preHandle only delegates to the parent, which binds a Hibernate session to the current thread
 * for the web request.
 */
package net.belsavia.ehelpdesk.web.interceptors;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate4.support.OpenSessionInViewInterceptor;
import org.springframework.web.context.request.WebRequest;

/**
 * Simple wrapper for spring's OpenSessionInViewInterceptor
 *
 */
public class GLOpenSessionInViewInterceptor extends OpenSessionInViewInterceptor {

    @Override
    public void preHandle(WebRequest request) throws DataAccessException {
        super.preHandle(request);
    }
}

/*
 * Opens Hibernate sessions through Spring's OpenSessionInterceptor and enables the common session
 * filters on each one before returning it, so every session it opens has those filters active.
 */
package net.belsavia.ehelpdesk.service.interceptors;

import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;

import org.hibernate.Session;
import org.springframework.orm.hibernate4.support.OpenSessionInterceptor;

public class QuartzHibernateInterceptor extends OpenSessionInterceptor {

	@Override
	protected Session openSession() {
		Session session = super.openSession();
		HibernateSessionFilterUtils.enableCommonSesssionFilters(session);
		return session;
	}
}

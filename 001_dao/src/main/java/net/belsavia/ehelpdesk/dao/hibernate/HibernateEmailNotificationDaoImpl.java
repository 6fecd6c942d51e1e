/*
 * Stores and reads email notifications, and picks out the ones still to be handled and the ones
 * old enough to be purged. Pending means neither a sent date nor an error date is set. The age
 * query returns at most 100 of the oldest rows, so a larger backlog takes several calls to drain,
 * and delete flushes at once.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.Date;
import java.util.List;

import net.belsavia.ehelpdesk.dao.EmailNotificationDao;
import net.belsavia.ehelpdesk.domain.mail.EmailNotification;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate4.HibernateCallback;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateEmailNotificationDaoImpl extends HibernateDaoSupport implements EmailNotificationDao {

    public void save(EmailNotification emailNotification) {
        getHibernateTemplate().saveOrUpdate(emailNotification);
    }

    public EmailNotification getById(Integer id) {
        return getHibernateTemplate().get(EmailNotification.class, id);
    }

    public List<EmailNotification> findBySentDateNullAndErrorDateNull() {
        // A row that has either date is excluded, so a failed send is not picked up again here.
        return (List<EmailNotification>) getHibernateTemplate().find("from EmailNotification e where e.sentDate is null and e.errorDate is null");
    }

    public List<EmailNotification> findOlderThan90Days() {
        // limit the number of results to 100
        return getHibernateTemplate().execute(new HibernateCallback<List<EmailNotification>>() {
            // The cutoff is now minus 90 days, so a notification created 90 days ago or earlier
            // matches; ordering by createdDate makes the 100 returned the oldest ones.
            public List<EmailNotification> doInHibernate(Session session) throws HibernateException {
                return (List<EmailNotification>) session.createQuery("from EmailNotification e " +
                        "where e.createdDate <= :date order by e.createdDate")
                        .setParameter("date", DateUtils.addDays(new Date(), -90))
                        .setMaxResults(100)
                        .list();
            }
        });
    }

    public void delete(EmailNotification emailNotification) {
        getHibernateTemplate().delete(emailNotification);
        // Flushing sends the DELETE within this call, so database errors surface here instead of
        // at commit.
        getHibernateTemplate().flush();
    }
}

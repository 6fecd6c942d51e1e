/*
 * Create, read, update and delete for email-to-ticket configurations through HibernateTemplate.
 * List queries sort by id, and two count queries report how many configurations reference a given
 * priority or group.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.EmailToTicketConfigDao;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateEmailToTicketConfigDao extends HibernateDaoSupport implements EmailToTicketConfigDao {

    public List<EmailToTicketConfig> getAll() {
        return (List<EmailToTicketConfig>) getHibernateTemplate().find(
                "select e from EmailToTicketConfig as e order by e.id");
    }

    public List<EmailToTicketConfig> getAllEnabled() {
        // Only configurations with enabled set to true are returned, in id order.
        return (List<EmailToTicketConfig>) getHibernateTemplate().find(
                "select e from EmailToTicketConfig as e where e.enabled = true order by e.id");
    }

    /**
     * Counts configurations whose ticket priority has this id.
     */
    public int getEmailToTicketConfigCountByPriorityId(Integer priorityId) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(e) from EmailToTicketConfig as e where e.ticketPriority.id = :priorityId",
                "priorityId", priorityId));
    }

    public EmailToTicketConfig getById(Integer id) {
        return getHibernateTemplate().get(EmailToTicketConfig.class, id);
    }

    public void save(EmailToTicketConfig entity) {
        // saveOrUpdate inserts a new entity and updates one that already has an identifier.
        getHibernateTemplate().saveOrUpdate(entity);
    }

    public void delete(EmailToTicketConfig emailToTicketConfig) {
        getHibernateTemplate().delete(emailToTicketConfig);
    }

    /**
     * When several configurations share a group, the lowest id wins; null is returned when none
     * exists.
     */
    public EmailToTicketConfig getByGroup(Group group) {
        List<EmailToTicketConfig> configs = (List<EmailToTicketConfig>) getHibernateTemplate().findByNamedParam(
                "select e from EmailToTicketConfig as e where e.group = :group order by e.id", "group", group);
        return configs.isEmpty() ? null : configs.get(0);
    }

    /**
     * Gives the same match as getByGroup, but returns the number of configurations instead of the
     * first one.
     */
    public int getCountByGroup(Group group) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(e) from EmailToTicketConfig as e where e.group = :group", "group", group));
    }
}

/*
 * Stores, deletes and queries Ticket rows. Most queries run as HQL through HibernateTemplate; the
 * rest use Criteria and bulk HQL on the current session, which must be bound to the thread, as in
 * a transaction. Four list methods take an activeTicketsOnly flag that appends NOT_CLOSED and
 * binds Status.CLOSED to its closedId parameter. The three template ticket queries turn off the
 * session filter named ttPendingTickets and put it back afterwards only if it had been on, through
 * the disablePendingFilter and restorePendingFilter pair. deleteTicket is the only method here
 * that deletes tickets; cleanUpDummyTickets calls it for each ticket it removes.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.belsavia.ehelpdesk.dao.TicketDao;
import net.belsavia.ehelpdesk.dao.util.HibernateSessionFilterUtils;
import net.belsavia.ehelpdesk.domain.AdvancedTicketsFilter;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.EmailToTicketConfig;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.TicketTemplate;
import net.belsavia.ehelpdesk.domain.TicketTemplateLaunch;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;
import net.belsavia.ehelpdesk.domain.asset.ZenAsset;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketDao extends HibernateDaoSupport implements TicketDao {

    /**
     * Name of the Hibernate session filter that disablePendingFilter checks and turns off.
     */
    private static final String PENDING_FILTER = "ttPendingTickets";
    /**
     * Value of ticketTemplateStatus that cleanUpDummyTickets looks for.
     */
    private static final Integer TEMPLATE_PENDING = -1;
    /**
     * Appended after a where clause. A ticket with no status counts as not closed, and the caller
     * must bind closedId.
     */
    private static final String NOT_CLOSED = " and (t.status is null or t.status.id <> :closedId)";

    public List<Ticket> getTickets() {
        return (List<Ticket>) getHibernateTemplate().find("from Ticket t order by t.id");
    }

    public Ticket getTicketById(Integer id) {
        // get returns null when no ticket has this id.
        return getHibernateTemplate().get(Ticket.class, id);
    }

    public List<Ticket> getTicketsByOwner(User owner, Boolean activeTicketsOnly) {
        String hql = "from Ticket t where t.contact = :owner";
        // Only TRUE selects the active branch; null and FALSE return every ticket of the contact.
        if (Boolean.TRUE.equals(activeTicketsOnly)) {
            return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + NOT_CLOSED + " order by t.id",
                    new String[]{"owner", "closedId"}, new Object[]{owner, Status.CLOSED});
        }
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + " order by t.id", "owner", owner);
    }

    public Integer getTicketsByOwnerCount(User owner) {
        // A count query yields one row, which intResult turns into an int.
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.contact = :owner", "owner", owner));
    }

    /**
     * Matches on the id of the assignedTo reference, so tickets with no assignee are not counted.
     */
    public Integer getTicketsByUrgIdCount(Integer urgId) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.assignedTo.id = :urgId", "urgId", urgId));
    }

    public void saveServiceTicket(Ticket serviceTicket) {
        // saveOrUpdate inserts a new ticket or updates an existing one. Nothing is flushed here.
        getHibernateTemplate().saveOrUpdate(serviceTicket);
    }

    /**
     * Removes the rows that point at the ticket without being cascaded from it (status history,
     * SLA status, schedule status, knowledge base links) before the ticket itself.
     */
    public void deleteTicket(Ticket serviceTicket) {
        // Bulk HQL deletes go straight to the database and skip the session cache. Any status
        // history, SLA status or schedule status objects already loaded in this session therefore
        // stay in memory.
        Session session = getSessionFactory().getCurrentSession();
        session.createQuery("delete from TicketStatusHistory h where h.ticket = :ticket")
                .setParameter("ticket", serviceTicket).executeUpdate();
        session.createQuery("delete from SLATicketStatus s where s.ticket = :ticket")
                .setParameter("ticket", serviceTicket).executeUpdate();
        session.createQuery("delete from TicketScheduleStatus s where s.ticket = :ticket")
                .setParameter("ticket", serviceTicket).executeUpdate();

        // Each knowledge base that lists the ticket has it removed from its tickets collection in
        // memory before the ticket itself is deleted.
        List<KnowledgeBase> knowledgeBases = (List<KnowledgeBase>) getHibernateTemplate().findByNamedParam(
                "select kb from KnowledgeBase kb where :ticket member of kb.tickets", "ticket", serviceTicket);
        for (KnowledgeBase knowledgeBase : knowledgeBases) {
            knowledgeBase.getTickets().remove(serviceTicket);
        }

        // Deleted last, after the rows and links that refer to it.
        getHibernateTemplate().delete(serviceTicket);
    }

    public List<Ticket> getTicketsAssignedToByUserId(Integer id) {
        // The path assignedTo.userRole.user makes implicit inner joins, so tickets with no
        // assignee are never returned.
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(
                "from Ticket t where t.assignedTo.userRole.user.id = :userId order by t.id", "userId", id);
    }

    public List<Ticket> getTicketsAssignedToByUserRoleGroup(UserRoleGroup urg, Boolean activeTicketsOnly) {
        // Same active-only pattern as getTicketsByOwner, here keyed on the assigned user role
        // group.
        String hql = "from Ticket t where t.assignedTo = :urg";
        if (Boolean.TRUE.equals(activeTicketsOnly)) {
            return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + NOT_CLOSED + " order by t.id",
                    new String[]{"urg", "closedId"}, new Object[]{urg, Status.CLOSED});
        }
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + " order by t.id", "urg", urg);
    }

    public List<Ticket> getAllGroupTicketsByGroupId(Integer groupId, Boolean activeTicketsOnly) {
        // Same active-only pattern, keyed on the group id.
        String hql = "from Ticket t where t.group.id = :groupId";
        if (Boolean.TRUE.equals(activeTicketsOnly)) {
            return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + NOT_CLOSED + " order by t.id",
                    new String[]{"groupId", "closedId"}, new Object[]{groupId, Status.CLOSED});
        }
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + " order by t.id", "groupId", groupId);
    }

    public List<Ticket> getTicketsByCriteria(Group group, Set<Status> statusCriteria,
                                             Set<TicketPriority> priorityCriteria,
                                             Category categoryCriteria,
                                             CategoryOption categoryOptionCriteria) {
        // Each null or empty argument adds no restriction. With all of them empty, the result is
        // every ticket ordered by id.
        Criteria criteria = getSessionFactory().getCurrentSession().createCriteria(Ticket.class);
        if (group != null) {
            criteria.add(Restrictions.eq("group", group));
        }
        // A set of several statuses matches a ticket whose status is any one of them.
        if (CollectionUtils.isNotEmpty(statusCriteria)) {
            criteria.add(Restrictions.in("status", statusCriteria));
        }
        if (CollectionUtils.isNotEmpty(priorityCriteria)) {
            criteria.add(Restrictions.in("priority", priorityCriteria));
        }
        if (categoryCriteria != null) {
            criteria.add(Restrictions.eq("category", categoryCriteria));
        }
        if (categoryOptionCriteria != null) {
            criteria.add(Restrictions.eq("categoryOption", categoryOptionCriteria));
        }
        criteria.addOrder(Order.asc("id"));
        return (List<Ticket>) criteria.list();
    }

    public List<Ticket> getTicketsByAdvancedSearch(AdvancedTicketsFilter filter) {
        Criteria criteria = getSessionFactory().getCurrentSession().createCriteria(Ticket.class);
        // Newest created first, with the higher id first among equal creation dates.
        criteria.addOrder(Order.desc("createdDate"));
        criteria.addOrder(Order.desc("id"));
        return (List<Ticket>) criteria.list();
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public List<Ticket> getTicketsByTicketPool(Integer ticketPoolId, Boolean activeTicketsOnly) {
        // Compares the assignee's id with ticketPoolId, the same column getTicketsByUrgIdCount
        // counts on.
        String hql = "from Ticket t where t.assignedTo.id = :poolId";
        if (Boolean.TRUE.equals(activeTicketsOnly)) {
            return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + NOT_CLOSED + " order by t.id",
                    new String[]{"poolId", "closedId"}, new Object[]{ticketPoolId, Status.CLOSED});
        }
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(hql + " order by t.id", "poolId", ticketPoolId);
    }

    public Ticket getTicketByOldTicketIdAndGroupId(Integer legacyTicketId, Integer groupId) {
        List<Ticket> tickets = (List<Ticket>) getHibernateTemplate().findByNamedParam(
                "from Ticket t where t.oldTicketId = :oldId and t.group.id = :groupId order by t.id",
                new String[]{"oldId", "groupId"}, new Object[]{legacyTicketId, groupId});
        // Several matches resolve to the lowest id, and none gives null.
        return tickets.isEmpty() ? null : tickets.get(0);
    }

    public void clear() {
        // Detaches every object the session holds, so changes not yet flushed are dropped.
        getHibernateTemplate().clear();
    }

    public int getTicketCountByGroupId(Integer groupId) {
        // This count and the three after it follow one pattern: a count query on one reference id,
        // read by intResult, giving 0 when nothing matches.
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.group.id = :id", "id", groupId));
    }

    public int getTicketCountByCatOptId(Integer categoryOptionId) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.categoryOption.id = :id", "id", categoryOptionId));
    }

    public int getTicketCountByStatusId(Integer statusId) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.status.id = :id", "id", statusId));
    }

    public int getTicketCountByPriorityId(Integer priorityId) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.priority.id = :id", "id", priorityId));
    }

    /**
     * Tickets are related through the template launch that created them; a ticket of no launch
     * is related to itself only.
     */
    public List<Ticket> getAllTicketsById(Integer id) {
        // A missing id gives an empty list rather than null.
        Ticket ticket = getTicketById(id);
        if (ticket == null) {
            return new ArrayList<Ticket>();
        }
        // For example, ticket 7 with no launch returns [7]. Ticket 7 of a launch that made tickets
        // 7, 8 and 9 returns all three, including any that the ttPendingTickets filter would hide.
        if (ticket.getTicketTemplateLaunch() == null) {
            List<Ticket> tickets = new ArrayList<Ticket>();
            tickets.add(ticket);
            return tickets;
        }
        return getTopLevelTicketsByTicketTemplateLaunch(ticket.getTicketTemplateLaunch());
    }

    /**
     * Deletes the pending template tickets that no template launch holds any more.
     *
     * @return the number of tickets deleted
     */
    public int cleanUpDummyTickets() {
        // Turns off the pending filter so that it cannot hide any of the rows sought. The finally
        // block puts it back even when a delete throws.
        Session session = getSessionFactory().getCurrentSession();
        boolean filterEnabled = disablePendingFilter(session);
        try {
            List<Ticket> dummies = (List<Ticket>) getHibernateTemplate().findByNamedParam(
                    "from Ticket t where t.ticketTemplateStatus = :pending and t.ticketTemplateLaunch is null",
                    "pending", TEMPLATE_PENDING);
            for (Ticket dummy : dummies) {
                // Each deletion goes through deleteTicket, so dependent rows and knowledge base
                // links are removed too.
                deleteTicket(dummy);
            }
            // The count is of tickets found. When a delete throws, nothing is returned and the
            // exception propagates.
            return dummies.size();
        } finally {
            restorePendingFilter(session, filterEnabled);
        }
    }

    /**
     * Tickets keep no reference to the configuration that read them, so the tickets of a
     * configuration are those of its group (and of its location when it has one).
     */
    public List<Ticket> getTicketsByEmailToTicketConfig(EmailToTicketConfig cleanUpConfig) {
        // Without a location, every ticket of the group is returned; with one, only the group's
        // tickets at that location.
        if (cleanUpConfig.getLocation() == null) {
            return (List<Ticket>) getHibernateTemplate().findByNamedParam(
                    "from Ticket t where t.group = :group order by t.id", "group", cleanUpConfig.getGroup());
        }
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(
                "from Ticket t where t.group = :group and t.location = :location order by t.id",
                new String[]{"group", "location"},
                new Object[]{cleanUpConfig.getGroup(), cleanUpConfig.getLocation()});
    }

    public Ticket getTicketByOldTicketId(Integer ticketId) {
        List<Ticket> tickets = (List<Ticket>) getHibernateTemplate().findByNamedParam(
                "from Ticket t where t.oldTicketId = :oldId order by t.id", "oldId", ticketId);
        // Several matches across groups resolve to the lowest id.
        return tickets.isEmpty() ? null : tickets.get(0);
    }

    public List<Ticket> getTicketsByZenAsset(ZenAsset asset) {
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(
                "from Ticket t where t.zenAsset = :asset order by t.id", "asset", asset);
    }

    public List<Ticket> getTopLevelTicketsByTicketTemplateLaunch(TicketTemplateLaunch ticketTemplateLaunch) {
        Session session = getSessionFactory().getCurrentSession();
        // The launch query runs with the pending filter off, so every ticket of the launch comes
        // back.
        boolean filterEnabled = disablePendingFilter(session);
        try {
            return (List<Ticket>) getHibernateTemplate().findByNamedParam(
                    "from Ticket t where t.ticketTemplateLaunch = :launch order by t.id", "launch", ticketTemplateLaunch);
        } finally {
            restorePendingFilter(session, filterEnabled);
        }
    }

    public List<Ticket> getTicketsByTicketTemplate(TicketTemplate ticketTemplate) {
        Session session = getSessionFactory().getCurrentSession();
        boolean filterEnabled = disablePendingFilter(session);
        try {
            return (List<Ticket>) getHibernateTemplate().findByNamedParam(
                    "from Ticket t where t.ticketTemplateLaunch.ticketTemplateMaster = :master " +
                            "and t.ticketTemplateName = :name order by t.id",
                    new String[]{"master", "name"},
                    new Object[]{ticketTemplate.getMaster(), ticketTemplate.getTemplateName()});
        } finally {
            restorePendingFilter(session, filterEnabled);
        }
    }

    public int getCountByCategory(Category category) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.category = :category", "category", category));
    }

    public int getCountByCategoryOption(CategoryOption categoryOption) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(t) from Ticket t where t.categoryOption = :categoryOption", "categoryOption", categoryOption));
    }

    /**
     * Detaches the ticket, so changes made to it afterwards are not written by a later flush.
     */
    public void evict(Ticket ticket) {
        getHibernateTemplate().evict(ticket);
    }

    public List<Ticket> getTicketsByIds(List<Integer> ticketIds) {
        // Null or empty ids return an empty list without running a query.
        if (CollectionUtils.isEmpty(ticketIds)) {
            return new ArrayList<Ticket>();
        }
        return (List<Ticket>) getHibernateTemplate().findByNamedParam(
                "from Ticket t where t.id in (:ids) order by t.id", "ids", ticketIds);
    }

    public void saveEmailToConfigServiceTicket(Ticket serviceTicket) {
        getHibernateTemplate().saveOrUpdate(serviceTicket);
        // Flushing here writes the ticket now instead of at commit, so database errors come out of
        // this call.
        getHibernateTemplate().flush();
    }

    private boolean disablePendingFilter(Session session) {
        // getEnabledFilter returns null when the filter is off. The returned flag is what
        // restorePendingFilter needs.
        boolean enabled = session.getEnabledFilter(PENDING_FILTER) != null;
        if (enabled) {
            HibernateSessionFilterUtils.disableTtPendingTicketsFilter(session);
        }
        return enabled;
    }

    private void restorePendingFilter(Session session, boolean enabled) {
        // Re-enables the filter only if it was on before, so a session that never had it enabled
        // keeps it off.
        if (enabled) {
            HibernateSessionFilterUtils.enableTtPendingTicketsFilter(session);
        }
    }
}

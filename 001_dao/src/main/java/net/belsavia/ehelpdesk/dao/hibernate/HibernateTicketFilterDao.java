/*
 * Stores saved ticket filters and turns one into a ticket query, either as a Hibernate Criteria
 * over Ticket or as native SQL text. In the native path, values are gathered in a parameter map
 * while the text is built and bound afterwards. Both paths split id conditions with
 * splitByOperator and getOperator, restrict rows to what the user may read when a group access map
 * is given, and sort by the column names registered in the static block. The native path also adds
 * the conditions of the session's enabled Hibernate filters, quotes identifiers with the dialect,
 * and gets its date condition from a builder chosen by driverClassName, which has to be set
 * beforehand.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.TicketFilterDao;
import net.belsavia.ehelpdesk.dao.hibernate.date.DateQueryBuilder;
import net.belsavia.ehelpdesk.dao.hibernate.date.DateQueryBuilderFactory;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Ticket;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Filter;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.internal.FilterImpl;
import org.hibernate.persister.entity.Joinable;
import org.hibernate.sql.JoinType;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketFilterDao extends HibernateDaoSupport implements TicketFilterDao {
    private static final Log log = LogFactory.getLog(HibernateTicketFilterDao.class);

    /**
     * Operator codes read from the filter's Ops arrays. A missing code counts as OP_EQUALS, and
     * only OP_NOT_EQUALS changes how an id is matched.
     */
    private static final Integer OP_EQUALS = 9;
    private static final Integer OP_NOT_EQUALS = 10;
    /**
     * Text operators used by appendStringCondition; on an id list they fall into the equal branch.
     */
    private static final Integer OP_CONTAINS = 13;
    private static final Integer OP_NOT_CONTAINS = 14;
    private static final Integer OP_STARTS_WITH = 15;
    private static final Integer OP_ENDS_WITH = 16;

    /**
     * Key used when no sort is given, and also the fallback entry of SORT_COLUMNS.
     */
    private static final String DEFAULT_SORT = "ticketFilter.ticketNumber";

    /** sort column -> Criteria property, using the aliases made in createTicketCriteria */
    private static final Map<String, String> SORT_PROPERTIES = new HashMap<String, String>();
    /** sort column -> {joined table, Ticket join column, sorted column}; a null table sorts on the Ticket column */
    private static final Map<String, String[]> SORT_COLUMNS = new HashMap<String, String[]>();

    static {
        // Each key goes into both maps, so the two maps always hold the same keys. For example,
        // ticketFilter.priority sorts the Criteria on prio.order, and sorts the native SQL on the
        // order column of TicketPriority, joined on the ticket's priority_id.
        addSortColumn("ticketFilter.ticketNumber", "id", null, null, "id");
        addSortColumn("ticketFilter.subject", "subject", null, null, "subject");
        addSortColumn("ticketFilter.createdDate", "createdDate", null, null, "createdDate");
        addSortColumn("ticketFilter.modifiedDate", "modifiedDate", null, null, "modifiedDate");
        addSortColumn("ticketFilter.estimatedDate", "estimatedDate", null, null, "estimatedDate");
        addSortColumn("ticketFilter.priority", "prio.order", "TicketPriority", "priority_id", "order");
        addSortColumn("ticketFilter.status", "stat.name", "Status", "status_id", "name");
        addSortColumn("ticketFilter.group", "grp.name", "Group", "group_id", "name");
        addSortColumn("ticketFilter.category", "cat.name", "Category", "category_id", "name");
        addSortColumn("ticketFilter.categoryOption", "catOpt.name", "CategoryOption", "categoryOption_id", "name");
        addSortColumn("ticketFilter.location", "loc.name", "Location", "location_id", "name");
        // Contact and submitter both sort by the last name in the User table, joined on different
        // ticket columns.
        addSortColumn("ticketFilter.contact", "contact.lastName", "User", "contact_id", "lastName");
        addSortColumn("ticketFilter.submittedBy", "submittedBy.lastName", "User", "submittedBy_id", "lastName");
    }

    private static void addSortColumn(String column, String property, String table, String joinColumn, String sortColumn) {
        // A later call with the same key overwrites both maps together.
        SORT_PROPERTIES.put(column, property);
        SORT_COLUMNS.put(column, new String[]{table, joinColumn, sortColumn});
    }

    /**
     * Builds the string and date conditions for the Criteria path only.
     */
    private final HibernateCriteriaAdditioner criteriaAdditioner = new HibernateCriteriaAdditioner();
    /**
     * Picks the DateQueryBuilder in buildNativeWhere and is set through setDriverClassName.
     */
    private String driverClassName;

    public List<TicketFilter> getAll() {
        // A null active flag counts as active.
        return (List<TicketFilter>) getHibernateTemplate().find("from TicketFilter tf " +
                "where (tf.active is null or tf.active = true) order by tf.name");
    }

    public List<TicketFilter> getAllIncludingInactive() {
        return (List<TicketFilter>) getHibernateTemplate().find("from TicketFilter tf order by tf.name");
    }

    public List<TicketFilter> getAllPublic() {
        // A null privateFilter counts as public, and a null active flag as active.
        return (List<TicketFilter>) getHibernateTemplate().find("from TicketFilter tf " +
                "where (tf.privateFilter is null or tf.privateFilter = false) " +
                "and (tf.active is null or tf.active = true) order by tf.name");
    }

    public List<TicketFilter> getByUser(User ownerUser) {
        return (List<TicketFilter>) getHibernateTemplate().findByNamedParam("from TicketFilter tf " +
                "where tf.user = :user and (tf.active is null or tf.active = true) order by tf.name",
                "user", ownerUser);
    }

    public List<TicketFilter> getPublicPlusUser(User user) {
        // Returns the public filters plus the user's own, private or not, all of them active only.
        return (List<TicketFilter>) getHibernateTemplate().findByNamedParam("from TicketFilter tf " +
                "where (tf.privateFilter is null or tf.privateFilter = false or tf.user = :user) " +
                "and (tf.active is null or tf.active = true) order by tf.name",
                "user", user);
    }

    public List<TicketFilter> getByVersionLessThan(Integer version) {
        // A null tfVersion counts as older than any version. No active check and no order are
        // applied.
        return (List<TicketFilter>) getHibernateTemplate().findByNamedParam("from TicketFilter tf " +
                "where tf.tfVersion is null or tf.tfVersion < :version", "version", version);
    }

    public TicketFilter getById(Integer filterDefId) {
        return getHibernateTemplate().get(TicketFilter.class, filterDefId);
    }

    public void save(TicketFilter ticketFilter) {
        getHibernateTemplate().saveOrUpdate(ticketFilter);
    }

    public void delete(TicketFilter ticketFilter) {
        getHibernateTemplate().delete(ticketFilter);
    }

    public int getUsageCount(TicketFilter ticketFilter) {
        // Sums the references from tabs, widgets and SLA reports. For example, 2 tabs, 0 widgets
        // and 1 report give 3.
        int count = DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(m) from MyTicketTab m where m.ticketFilter = :tf", "tf", ticketFilter));
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(w) from Widget w where w.ticketFilter = :tf", "tf", ticketFilter));
        count += DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(r) from SLAReport r where r.ticketFilter = :tf", "tf", ticketFilter));
        return count;
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public List<Ticket> getTickets(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupReadAccessMap) {
        // First result 0 and max results -1 both mean no paging, and the default sort is by ticket
        // number, ascending.
        return getTickets(ticketFilter, user, 0, -1, DEFAULT_SORT, groupReadAccessMap);
    }

    public List<Ticket> getTickets(TicketFilter ticketFilter, User user, int firstResult, int maxResults, String sort,
                                   Map<Group, Boolean> groupReadAccessMap) {
        Criteria criteria = createTicketCriteria(ticketFilter, user, groupReadAccessMap);

        // Only names registered in SORT_PROPERTIES reach the Criteria; an unknown column sorts by
        // id.
        String column = getSortColumn(sort);
        String property = SORT_PROPERTIES.containsKey(column) ? SORT_PROPERTIES.get(column) : "id";
        criteria.addOrder(isDescending(sort) ? Order.desc(property) : Order.asc(property));
        // The second order by id makes rows with equal values come back in a fixed order from page
        // to page. For example, "ticketFilter.status desc" orders by stat.name descending, then by
        // id ascending.
        if (!"id".equals(property)) {
            criteria.addOrder(Order.asc("id"));
        }

        // A value of 0 or below leaves the query unpaged on that side.
        if (firstResult > 0) {
            criteria.setFirstResult(firstResult);
        }
        if (maxResults > 0) {
            criteria.setMaxResults(maxResults);
        }
        return (List<Ticket>) criteria.list();
    }

    public Integer getTicketCount(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupReadAccessMap) {
        Criteria criteria = createTicketCriteria(ticketFilter, user, groupReadAccessMap);
        // Uses the same joins and restrictions as getTickets, with the row count projected instead
        // of the tickets.
        criteria.setProjection(Projections.rowCount());
        // uniqueResult of a row count is a Number, converted here to int.
        return ((Number) criteria.uniqueResult()).intValue();
    }

    public List<Ticket> getTicketsNative(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupPermissions,
                                         int firstResult, int maxResults, String sort) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Each value is added to params under a generated name while the where text is built, and
        // is bound only once the whole SQL exists.
        String where = buildNativeWhere(ticketFilter, user, groupPermissions, params);

        String column = getSortColumn(sort);
        // An unknown column falls back to the ticket number entry, so only registered table and
        // column names enter the SQL.
        String[] sortColumn = SORT_COLUMNS.containsKey(column) ? SORT_COLUMNS.get(column) : SORT_COLUMNS.get(DEFAULT_SORT);
        String direction = isDescending(sort) ? " DESC" : " ASC";

        // Hibernate expands {t.*} into the Ticket columns for the entity alias t, which is
        // registered below with addEntity.
        StringBuilder sql = new StringBuilder("SELECT {t.*} FROM ").append(q("Ticket")).append(" t");
        String orderBy;
        // A null table sorts on the Ticket column itself, with no extra order. Otherwise the table
        // is left joined as s, so tickets with no reference are kept, and id breaks ties.
        if (sortColumn[0] == null) {
            orderBy = "t." + q(sortColumn[2]) + direction;
        } else {
            // Example, with quotes left out: ticketFilter.group desc gives LEFT JOIN Group s ON
            // s.id = t.group_id and ORDER BY s.name DESC, t.id ASC.
            sql.append(" LEFT JOIN ").append(q(sortColumn[0])).append(" s ON s.").append(q("id"))
                    .append(" = t.").append(q(sortColumn[1]));
            orderBy = "s." + q(sortColumn[2]) + direction + ", t." + q("id") + " ASC";
        }
        // The where text goes after the join and before ORDER BY, and it starts with its own
        // WHERE.
        sql.append(where).append(" ORDER BY ").append(orderBy);

        if (log.isDebugEnabled()) {
            log.debug("ticket filter sql: " + sql);
        }

        SQLQuery query = getSessionFactory().getCurrentSession().createSQLQuery(sql.toString());
        query.addEntity("t", Ticket.class);
        // Binds every name buildNativeWhere put in params; a named parameter left unbound would
        // make the query fail.
        bindParameters(query, params);
        if (firstResult > 0) {
            query.setFirstResult(firstResult);
        }
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        return (List<Ticket>) query.list();
    }

    public Integer getTicketCountNative(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupPermissions) {
        Map<String, Object> params = new HashMap<String, Object>();
        // A count needs no sort join, so the where clause follows the table directly.
        String sql = "SELECT COUNT(*) FROM " + q("Ticket") + " t" +
                buildNativeWhere(ticketFilter, user, groupPermissions, params);

        if (log.isDebugEnabled()) {
            log.debug("ticket filter count sql: " + sql);
        }

        SQLQuery query = getSessionFactory().getCurrentSession().createSQLQuery(sql);
        bindParameters(query, params);
        // COUNT(*) comes back as a Number whose exact type depends on the database, hence the
        // intValue conversion.
        return ((Number) query.uniqueResult()).intValue();
    }

    /**
     * Builds the Criteria for the tickets matched by the filter and visible to the user.
     *
     * @return the criteria
     */
    private Criteria createTicketCriteria(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupReadAccessMap) {
        // Every alias is a left outer join, so a ticket with no priority, group, assignee or other
        // reference is not dropped. The aliases are also the names that SORT_PROPERTIES and the id
        // conditions refer to.
        Session session = getSessionFactory().getCurrentSession();
        Criteria criteria = session.createCriteria(Ticket.class);
        criteria.createAlias("priority", "prio", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("status", "stat", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("group", "grp", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("category", "cat", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("categoryOption", "catOpt", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("location", "loc", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("contact", "contact", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("submittedBy", "submittedBy", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("assignedTo", "assignedTo", JoinType.LEFT_OUTER_JOIN);
        // assignedToUser is reached in two steps, from the assignee to its user role and from
        // there to that role's user; the assignedToUserIds condition uses it.
        criteria.createAlias("assignedTo.userRole", "assignedToUserRole", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("assignedToUserRole.user", "assignedToUser", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("asset", "asset", JoinType.LEFT_OUTER_JOIN);
        criteria.createAlias("zenAsset", "zenAsset", JoinType.LEFT_OUTER_JOIN);

        // Each id list is skipped when empty; addIdCriteria shows how the operators split it.
        addIdCriteria(criteria, "id", ticketFilter.getTicketNumbers(), ticketFilter.getTicketNumbersOps());
        addIdCriteria(criteria, "prio.id", ticketFilter.getPriorityIds(), ticketFilter.getPriorityIdsOps());
        addIdCriteria(criteria, "stat.id", ticketFilter.getStatusIds(), ticketFilter.getStatusIdsOps());
        addIdCriteria(criteria, "grp.id", ticketFilter.getGroupIds(), ticketFilter.getGroupIdsOps());
        addIdCriteria(criteria, "cat.id", ticketFilter.getCategoryIds(), ticketFilter.getCategoryIdsOps());
        addIdCriteria(criteria, "catOpt.id", ticketFilter.getCategoryOptionIds(), ticketFilter.getCategoryOptionIdsOps());
        addIdCriteria(criteria, "loc.id", ticketFilter.getLocationIds(), ticketFilter.getLocationIdsOps());
        addIdCriteria(criteria, "contact.id", ticketFilter.getContactIds(), ticketFilter.getContactIdsOps());
        addIdCriteria(criteria, "submittedBy.id", ticketFilter.getSubmittedByIds(), ticketFilter.getSubmittedByIdsOps());
        addIdCriteria(criteria, "assignedTo.id", ticketFilter.getAssignedToIds(), ticketFilter.getAssignedToIdsOps());
        addIdCriteria(criteria, "assignedToUser.id", ticketFilter.getAssignedToUserIds(), ticketFilter.getAssignedToUserIdsOps());
        addIdCriteria(criteria, "asset.id", ticketFilter.getInternalAssetIds(), ticketFilter.getInternalAssetIdOps());
        addIdCriteria(criteria, "zenAsset.id", ticketFilter.getZenAssetIds(), ticketFilter.getZenAssetIdOps());

        // Text conditions are added only when values exist. The date call below is always made,
        // and what it adds is left to the additioner.
        if (ArrayUtils.isNotEmpty(ticketFilter.getSubject())) {
            criteriaAdditioner.addStringCriteria(criteria, "subject", ticketFilter.getSubject(), ticketFilter.getSubjectOps());
        }
        if (ArrayUtils.isNotEmpty(ticketFilter.getNote())) {
            criteriaAdditioner.addStringCriteria(criteria, "note", ticketFilter.getNote(), ticketFilter.getNoteOps());
        }

        criteriaAdditioner.addDateCriteria(criteria, "createdDate", ticketFilter.getCreatedDateOperator(),
                ticketFilter.getCreatedDate(), ticketFilter.getCreatedDate2(), ticketFilter.getCreatedDateLastX());

        if (ArrayUtils.isNotEmpty(ticketFilter.getHistorySubject()) || ArrayUtils.isNotEmpty(ticketFilter.getHistoryNote())) {
            // Tickets with a matching history row are found by a subquery of distinct ticket ids,
            // so a ticket with several matching rows still appears once.
            DetachedCriteria historyTickets = DetachedCriteria.forClass(Ticket.class, "historyTicket");
            // The alias, restrictions and projection added through historyCriteria end up in
            // historyTickets, which then serves as the subquery.
            Criteria historyCriteria = historyTickets.getExecutableCriteria(session);
            // createAlias without a join type makes an inner join, so only tickets that have
            // history rows are in the subquery.
            historyCriteria.createAlias("ticketHistory", "history");
            if (ArrayUtils.isNotEmpty(ticketFilter.getHistorySubject())) {
                criteriaAdditioner.addStringCriteria(historyCriteria, "history.subject",
                        ticketFilter.getHistorySubject(), ticketFilter.getHistorySubjectOps());
            }
            if (ArrayUtils.isNotEmpty(ticketFilter.getHistoryNote())) {
                criteriaAdditioner.addStringCriteria(historyCriteria, "history.note",
                        ticketFilter.getHistoryNote(), ticketFilter.getHistoryNoteOps());
            }
            historyCriteria.setProjection(Projections.distinct(Projections.id()));
            criteria.add(Subqueries.propertyIn("id", historyTickets));
        }

        // A null map means no access restriction at all. Otherwise user must be non-null, and a
        // ticket passes when the user is its contact, submitter or assigned user, or when its
        // group is mapped to TRUE.
        if (groupReadAccessMap != null) {
            Disjunction access = Restrictions.disjunction();
            access.add(Restrictions.eq("contact.id", user.getId()));
            access.add(Restrictions.eq("submittedBy.id", user.getId()));
            access.add(Restrictions.eq("assignedToUser.id", user.getId()));
            List<Integer> readGroupIds = getReadGroupIds(groupReadAccessMap);
            // Leaves out the group condition rather than adding an empty IN list.
            if (!readGroupIds.isEmpty()) {
                access.add(Restrictions.in("grp.id", readGroupIds));
            }
            criteria.add(access);
        }
        return criteria;
    }

    private void addIdCriteria(Criteria criteria, String propertyName, Integer[] ids, Integer[] operators) {
        // No ids means no condition on this property.
        if (ArrayUtils.isEmpty(ids)) {
            return;
        }
        List<Integer> equalIds = new ArrayList<Integer>();
        List<Integer> notEqualIds = new ArrayList<Integer>();
        splitByOperator(ids, operators, equalIds, notEqualIds);

        // For example, ids [3, 5, 7] with operators [OP_EQUALS, OP_NOT_EQUALS, null] split into
        // equal [3, 7] and not-equal [5]. That gives prop in (3, 7) and (prop is null or prop not
        // in (5)).
        if (!equalIds.isEmpty()) {
            criteria.add(Restrictions.in(propertyName, equalIds));
        }
        if (!notEqualIds.isEmpty()) {
            // The null branch keeps tickets without the reference; a plain NOT IN would drop them,
            // since comparing null yields unknown.
            criteria.add(Restrictions.or(Restrictions.isNull(propertyName),
                    Restrictions.not(Restrictions.in(propertyName, notEqualIds))));
        }
    }

    private String buildNativeWhere(TicketFilter ticketFilter, User user, Map<Group, Boolean> groupPermissions,
                                    Map<String, Object> params) {
        // Starting with 1=1 lets each condition be appended with a leading AND, and leaves a where
        // that matches all rows when nothing applies.
        StringBuilder where = new StringBuilder(" WHERE 1=1");
        // This subquery is cut off after the user column, and it maps a user to the user role
        // group ids that assignedTo_id holds. inList completes it with IN (:p...) for the assigned
        // user ids, and the access check completes it with = :userId.
        String assignedUserRoleGroups = "SELECT urg." + q("id") + " FROM " + q("UserRoleGroup") + " urg JOIN "
                + q("UserRole") + " ur ON urg." + q("userRole_id") + " = ur." + q("id") + " WHERE ur." + q("user_id");

        appendIdCondition(where, params, "t." + q("id"), null, ticketFilter.getTicketNumbers(), ticketFilter.getTicketNumbersOps());
        appendIdCondition(where, params, "t." + q("priority_id"), null, ticketFilter.getPriorityIds(), ticketFilter.getPriorityIdsOps());
        appendIdCondition(where, params, "t." + q("status_id"), null, ticketFilter.getStatusIds(), ticketFilter.getStatusIdsOps());
        appendIdCondition(where, params, "t." + q("group_id"), null, ticketFilter.getGroupIds(), ticketFilter.getGroupIdsOps());
        appendIdCondition(where, params, "t." + q("category_id"), null, ticketFilter.getCategoryIds(), ticketFilter.getCategoryIdsOps());
        appendIdCondition(where, params, "t." + q("categoryOption_id"), null, ticketFilter.getCategoryOptionIds(), ticketFilter.getCategoryOptionIdsOps());
        appendIdCondition(where, params, "t." + q("location_id"), null, ticketFilter.getLocationIds(), ticketFilter.getLocationIdsOps());
        appendIdCondition(where, params, "t." + q("contact_id"), null, ticketFilter.getContactIds(), ticketFilter.getContactIdsOps());
        appendIdCondition(where, params, "t." + q("submittedBy_id"), null, ticketFilter.getSubmittedByIds(), ticketFilter.getSubmittedByIdsOps());
        appendIdCondition(where, params, "t." + q("assignedTo_id"), null, ticketFilter.getAssignedToIds(), ticketFilter.getAssignedToIdsOps());
        // Same column as the line above, but these ids are user ids matched through the subquery.
        // For example, ids [4] give t.assignedTo_id IN (SELECT urg.id ... WHERE ur.user_id IN
        // (:p0)), with quotes left out.
        appendIdCondition(where, params, "t." + q("assignedTo_id"), assignedUserRoleGroups, ticketFilter.getAssignedToUserIds(), ticketFilter.getAssignedToUserIdsOps());
        appendIdCondition(where, params, "t." + q("asset_id"), null, ticketFilter.getInternalAssetIds(), ticketFilter.getInternalAssetIdOps());
        appendIdCondition(where, params, "t." + q("zenAsset_id"), null, ticketFilter.getZenAssetIds(), ticketFilter.getZenAssetIdOps());

        appendStringCondition(where, params, "t." + q("subject"), ticketFilter.getSubject(), ticketFilter.getSubjectOps());
        appendStringCondition(where, params, "t." + q("note"), ticketFilter.getNote(), ticketFilter.getNoteOps());

        // The builder is looked up by driverClassName, so the date SQL can follow the database
        // driver in use.
        DateQueryBuilder dateQueryBuilder = DateQueryBuilderFactory.getBuilder(driverClassName);
        String dateCondition = dateQueryBuilder.buildDateCondition("t." + q("createdDate"),
                ticketFilter.getCreatedDateOperator(), ticketFilter.getCreatedDate(), ticketFilter.getCreatedDate2(),
                ticketFilter.getCreatedDateLastX());
        // An empty condition adds nothing. A non-empty one is appended as is after a space, so it
        // has to begin with its own connective.
        if (dateCondition.length() > 0) {
            where.append(" ").append(dateCondition);
        }

        if (ArrayUtils.isNotEmpty(ticketFilter.getHistorySubject()) || ArrayUtils.isNotEmpty(ticketFilter.getHistoryNote())) {
            // The history conditions get their own WHERE 1=1 but share params, so their generated
            // names keep counting on from the main where.
            StringBuilder history = new StringBuilder(" WHERE 1=1");
            appendStringCondition(history, params, "h." + q("subject"), ticketFilter.getHistorySubject(), ticketFilter.getHistorySubjectOps());
            appendStringCondition(history, params, "h." + q("note"), ticketFilter.getHistoryNote(), ticketFilter.getHistoryNoteOps());
            where.append(" AND t.").append(q("id")).append(" IN (SELECT h.").append(q("ticket_id"))
                    .append(" FROM ").append(q("TicketHistory")).append(" h").append(history).append(")");
        }

        appendSessionFilterConditions(where, params);

        if (groupPermissions != null) {
            // One userId value serves all three comparisons, and the fixed names userId and
            // readGroupIds cannot clash with the generated p names.
            params.put("userId", user.getId());
            where.append(" AND (t.").append(q("contact_id")).append(" = :userId")
                    .append(" OR t.").append(q("submittedBy_id")).append(" = :userId")
                    .append(" OR t.").append(q("assignedTo_id")).append(" IN (").append(assignedUserRoleGroups).append(" = :userId)");
            List<Integer> readGroupIds = getReadGroupIds(groupPermissions);
            // With no readable group, the group branch is left out rather than written with an
            // empty IN list.
            if (!readGroupIds.isEmpty()) {
                params.put("readGroupIds", readGroupIds);
                where.append(" OR t.").append(q("group_id")).append(" IN (:readGroupIds)");
            }
            where.append(")");
        }
        return where.toString();
    }

    /**
     * Native SQL is not touched by the Hibernate filters enabled on the session, so their conditions
     * on Ticket are added here, with their parameter values bound as query parameters.
     */
    private void appendSessionFilterConditions(StringBuilder where, Map<String, Object> params) {
        // The session's enabled filters, keyed by name; when none are enabled, nothing is
        // appended.
        Map<String, Filter> enabledFilters =
                ((SessionImplementor) getSessionFactory().getCurrentSession()).getLoadQueryInfluencers().getEnabledFilters();
        if (enabledFilters.isEmpty()) {
            return;
        }
        // Hibernate renders the mapped filter conditions for Ticket against the alias t, still
        // holding placeholders of the form :filterName.parameterName.
        String condition = ((Joinable) getSessionFactory().getClassMetadata(Ticket.class)).filterFragment("t", enabledFilters);
        for (Filter filter : enabledFilters.values()) {
            for (Map.Entry<String, ?> parameter : ((FilterImpl) filter).getParameters().entrySet()) {
                String placeholder = ":" + filter.getName() + "." + parameter.getKey();
                // Each placeholder found is swapped for a generated name. For example, :f.x
                // becomes :p12 when params already held 12 entries.
                if (condition.contains(placeholder)) {
                    condition = condition.replace(placeholder, ":" + addParameter(params, parameter.getValue()));
                }
            }
        }
        where.append(condition);
    }

    /**
     * Appends the condition on an id column. With a subquery, the ids are matched by the rows the
     * subquery selects ("... WHERE x") rather than by the column itself.
     */
    private void appendIdCondition(StringBuilder where, Map<String, Object> params, String column, String subquery,
                                   Integer[] ids, Integer[] operators) {
        if (ArrayUtils.isEmpty(ids)) {
            return;
        }
        List<Integer> equalIds = new ArrayList<Integer>();
        List<Integer> notEqualIds = new ArrayList<Integer>();
        splitByOperator(ids, operators, equalIds, notEqualIds);

        if (!equalIds.isEmpty()) {
            // Example, with quotes left out: ids [1, 2], both equal, give AND t.status_id IN
            // (:p0), with p0 bound to the list [1, 2].
            String param = addParameter(params, equalIds);
            where.append(" AND ").append(column).append(" IN (").append(inList(subquery, param)).append(")");
        }
        if (!notEqualIds.isEmpty()) {
            // As in addIdCriteria, IS NULL keeps rows without the reference, which NOT IN alone
            // would drop.
            String param = addParameter(params, notEqualIds);
            where.append(" AND (").append(column).append(" IS NULL OR ").append(column)
                    .append(" NOT IN (").append(inList(subquery, param)).append("))");
        }
    }

    private String inList(String subquery, String param) {
        // Without a subquery, the column is compared with the parameter list. With one, the
        // subquery's selected rows are filtered by it.
        return subquery == null ? ":" + param : subquery + " IN (:" + param + ")";
    }

    /**
     * Appends the condition on a text column, with the meaning HibernateCriteriaAdditioner.addStringCriteria
     * gives the operators: the matching operators are or-ed, the excluding ones and-ed, and a column
     * without a value passes when only excluding operators are given.
     */
    private void appendStringCondition(StringBuilder where, Map<String, Object> params, String column,
                                       String[] values, Integer[] operators) {
        if (ArrayUtils.isEmpty(values)) {
            return;
        }
        List<String> matching = new ArrayList<String>();
        List<String> excluding = new ArrayList<String>();
        // Each value gets its own parameter. For example, values ["net", "tmp"] with [OP_CONTAINS,
        // OP_NOT_CONTAINS] give AND (LOWER(col) LIKE :p0) AND LOWER(col) NOT LIKE :p1, with p0 =
        // %net% and p1 = %tmp%.
        for (int i = 0; i < values.length; i++) {
            Integer operator = getOperator(operators, i);
            String value = values[i];
            if (OP_EQUALS.equals(operator)) {
                matching.add(column + " = :" + addParameter(params, value));
            } else if (OP_NOT_EQUALS.equals(operator)) {
                excluding.add(column + " <> :" + addParameter(params, value));
            } else if (OP_CONTAINS.equals(operator)) {
                // Both the column and the pattern are lowered, so contains, starts-with and
                // ends-with ignore case, while equals and not-equals do not.
                matching.add("LOWER(" + column + ") LIKE :" + addParameter(params, "%" + value.toLowerCase() + "%"));
            } else if (OP_NOT_CONTAINS.equals(operator)) {
                excluding.add("LOWER(" + column + ") NOT LIKE :" + addParameter(params, "%" + value.toLowerCase() + "%"));
            } else if (OP_STARTS_WITH.equals(operator)) {
                matching.add("LOWER(" + column + ") LIKE :" + addParameter(params, value.toLowerCase() + "%"));
            } else if (OP_ENDS_WITH.equals(operator)) {
                matching.add("LOWER(" + column + ") LIKE :" + addParameter(params, "%" + value.toLowerCase()));
            } else {
                // An unknown operator is logged, and its value adds no condition.
                log.error("invalid string operator value: " + operator);
            }
        }

        if (!matching.isEmpty()) {
            where.append(" AND (").append(StringUtils.join(matching, " OR ")).append(")");
        }
        if (!excluding.isEmpty()) {
            // With only excluding operators, a column without a value passes through IS NULL. When
            // matching operators are present, the matching part already rejects null, so the
            // excluding part is appended plainly.
            if (matching.isEmpty()) {
                where.append(" AND (").append(column).append(" IS NULL OR (").append(StringUtils.join(excluding, " AND ")).append("))");
            } else {
                where.append(" AND ").append(StringUtils.join(excluding, " AND "));
            }
        }
    }

    private void splitByOperator(Integer[] ids, Integer[] operators, List<Integer> equalIds, List<Integer> notEqualIds) {
        for (int i = 0; i < ids.length; i++) {
            // Only OP_NOT_EQUALS goes to the excluded list; every other code, including a missing
            // one, counts as equal.
            if (OP_NOT_EQUALS.equals(getOperator(operators, i))) {
                notEqualIds.add(ids[i]);
            } else {
                equalIds.add(ids[i]);
            }
        }
    }

    private Integer getOperator(Integer[] operators, int index) {
        // A null array, a shorter array or a null element all mean OP_EQUALS. For example, ids [1,
        // 2] with operators [OP_NOT_EQUALS] treat id 2 as equal.
        if (operators == null || operators.length <= index || operators[index] == null) {
            return OP_EQUALS;
        }
        return operators[index];
    }

    private List<Integer> getReadGroupIds(Map<Group, Boolean> groupReadAccessMap) {
        List<Integer> readGroupIds = new ArrayList<Integer>();
        for (Map.Entry<Group, Boolean> entry : groupReadAccessMap.entrySet()) {
            // Only TRUE grants read access; FALSE and null leave the group out.
            if (Boolean.TRUE.equals(entry.getValue())) {
                readGroupIds.add(entry.getKey().getId());
            }
        }
        return readGroupIds;
    }

    private String addParameter(Map<String, Object> params, Object value) {
        // Names follow the map size, so the third entry added is p2. Names stay unique as long as
        // nothing is removed from params.
        String name = "p" + params.size();
        params.put(name, value);
        return name;
    }

    private void bindParameters(SQLQuery query, Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Lists are bound with setParameterList, so IN (:p0) expands to one placeholder per
            // element.
            if (param.getValue() instanceof List) {
                query.setParameterList(param.getKey(), (List) param.getValue());
            } else {
                query.setParameter(param.getKey(), param.getValue());
            }
        }
    }

    private String getSortColumn(String sort) {
        if (sort == null || sort.trim().length() == 0) {
            return DEFAULT_SORT;
        }
        // The first whitespace-separated word is the column: "ticketFilter.subject desc" gives
        // ticketFilter.subject, and null or blank gives DEFAULT_SORT.
        return sort.trim().split("\\s+")[0];
    }

    private boolean isDescending(String sort) {
        if (sort == null) {
            return false;
        }
        String[] parts = sort.trim().split("\\s+");
        // Descending only when a second word equals desc, in any case: "x DESC" is descending,
        // while "x" and "x asc" are ascending.
        return parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
    }

    /**
     * Quotes an identifier for the database in use, as the session factory quotes the names it maps.
     */
    private String q(String identifier) {
        Dialect dialect = ((SessionFactoryImplementor) getSessionFactory()).getDialect();
        // For example, a dialect that quotes with double quotes turns Ticket into "Ticket".
        return dialect.openQuote() + identifier + dialect.closeQuote();
    }

    public void setDriverClassName(String driverClassName) {
        // Read on every native query, so it must be set before getTicketsNative or
        // getTicketCountNative runs.
        this.driverClassName = driverClassName;
    }
}

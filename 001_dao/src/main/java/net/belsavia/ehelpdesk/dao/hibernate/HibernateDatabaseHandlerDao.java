/*
 * Seeds the reference rows the application needs and repairs ticket data. databaseInit creates any
 * missing roles, the admin user with a bcrypt hash, the admin's ROLE_ADMIN link, the base statuses
 * and the priorities. ticketCorrection gives a status to tickets without one, and customSurveyInit
 * makes sure a global survey exists. Each step first checks for existing rows through count and
 * then inserts with native SQL through executeSql, writing explicit ids, so a repeated run skips
 * rows that are already present.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.LinkedHashMap;
import java.util.Map;

import net.belsavia.ehelpdesk.dao.DatabaseHandlerDao;
import net.belsavia.ehelpdesk.domain.CustomSurvey;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.Status;
import net.belsavia.ehelpdesk.domain.User;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.HibernateCallback;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class HibernateDatabaseHandlerDao extends HibernateDaoSupport implements DatabaseHandlerDao {

    private static final Log log = LogFactory.getLog(HibernateDatabaseHandlerDao.class);

    private static final String ADMIN_LOGIN = "admin";
    private static final String ADMIN_PASSWORD = "admin";

    /**
     * LinkedHashMap keeps insertion order, so rows are created in the order listed. For priorities
     * that order also sets the order column.
     */
    private static final Map<Integer, String> ROLES = new LinkedHashMap<Integer, String>();
    private static final Map<Integer, String> STATUSES = new LinkedHashMap<Integer, String>();
    private static final Map<Integer, String> PRIORITIES = new LinkedHashMap<Integer, String>();

    static {
        ROLES.put(Role.ROLE_ADMIN_ID, "ROLE_ADMIN");
        ROLES.put(Role.ROLE_MANAGER_ID, "ROLE_MANAGER");
        ROLES.put(Role.ROLE_TECHNICIAN_ID, "ROLE_TECHNICIAN");
        ROLES.put(Role.ROLE_USER_ID, "ROLE_USER");
        ROLES.put(Role.ROLE_MEMBER_ID, "ROLE_MEMBER");
        ROLES.put(Role.ROLE_WFPARTICIPANT_ID, "ROLE_WFPARTICIPANT");

        STATUSES.put(HibernateStatusDao.INITIAL_STATUS_ID, "Open");
        STATUSES.put(HibernateStatusDao.TICKET_POOL_STATUS_ID, "Ticket Pool");
        STATUSES.put(Status.CLOSED, "Closed");

        // Position in this map fixes the order value: High 1, Medium 2, Low 3.
        PRIORITIES.put(-3, "High");
        PRIORITIES.put(-2, "Medium");
        PRIORITIES.put(-1, "Low");
    }

    public void databaseInit() {
        for (Map.Entry<Integer, String> role : ROLES.entrySet()) {
            // A role's existence is checked by name, while the insert writes the id from the map.
            if (count("select count(r) from Role r where r.name = :VALUE", role.getValue()) == 0) {
                log.info("creating role " + role.getValue());
                // Native SQL with backtick-quoted identifiers, as MySQL uses, so the fixed id can
                // be written directly.
                executeSql("insert into `Role` (`id`, `name`) values (?, ?)", role.getKey(), role.getValue());
            }
        }

        if (count("select count(u) from User u where u.id = :VALUE", User.ADMIN_ID) == 0) {
            log.info("creating admin user");
            // BCrypt adds a random salt, so each run produces a different hash. It is only
            // computed when the admin row is missing.
            String hash = new BCryptPasswordEncoder().encode(ADMIN_PASSWORD);
            executeSql("insert into `User` (`id`, `loginId`, `bcryptPassword`, `active`, `onVacation`) values (?, ?, ?, ?, ?)",
                    User.ADMIN_ID, ADMIN_LOGIN, hash, Boolean.TRUE, Boolean.FALSE);
        }

        // This check is separate from the user creation, so an admin that already exists without
        // the role still gets it.
        int adminRoles = DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(ur) from UserRole ur" +
                " where ur.user.id = :USERID and ur.role.id = :ROLEID",
                new String[]{"USERID", "ROLEID"},
                new Object[]{User.ADMIN_ID, Role.ROLE_ADMIN_ID}));
        if (adminRoles == 0) {
            log.info("granting ROLE_ADMIN to admin user");
            executeSql("insert into `UserRole` (`user_id`, `role_id`, `active`) values (?, ?, ?)",
                    User.ADMIN_ID, Role.ROLE_ADMIN_ID, Boolean.TRUE);
        }

        for (Map.Entry<Integer, String> status : STATUSES.entrySet()) {
            if (count("select count(s) from Status s where s.id = :VALUE", status.getKey()) == 0) {
                log.info("creating status " + status.getValue());
                executeSql("insert into `Status` (`id`, `name`, `slaPaused`) values (?, ?, ?)",
                        status.getKey(), status.getValue(), Boolean.FALSE);
            }
        }

        // The counter advances for every priority, including those skipped. Low therefore keeps
        // order 3 even when High and Medium already exist.
        int order = 1;
        for (Map.Entry<Integer, String> priority : PRIORITIES.entrySet()) {
            if (count("select count(tp) from TicketPriority tp where tp.id = :VALUE", priority.getKey()) == 0) {
                log.info("creating priority " + priority.getValue());
                executeSql("insert into `TicketPriority` (`id`, `name`, `order`, `active`) values (?, ?, ?, ?)",
                        priority.getKey(), priority.getValue(), order, Boolean.TRUE);
            }
            order++;
        }
    }

    public void ticketCorrection(int initialStatusId) {
        // executeUpdate returns the number of changed rows, and a zero result is not logged.
        int corrected = executeSql("update `Ticket` set `status_id` = ? where `status_id` is null", initialStatusId);
        if (corrected > 0) {
            log.info("set status " + initialStatusId + " on " + corrected + " tickets without status");
        }
    }

    public void customSurveyInit() {
        // A survey counts as global when its group, category and category option ids are all null.
        int globalSurveys = DataAccessUtils.intResult(getHibernateTemplate().find("select count(c) from CustomSurvey c" +
                " where c.groupId is null and c.categoryId is null and c.categoryOptionId is null"));
        if (globalSurveys == 0) {
            // The default-constructed survey is saved through Hibernate, not through native SQL.
            getHibernateTemplate().save(new CustomSurvey());
        }
    }

    /**
     * Every HQL string passed here must use the :VALUE parameter name.
     */
    private int count(String hql, Object value) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(hql, "VALUE", value));
    }

    /**
     * Binds each value to the next ? in order, starting at index 0, and returns the affected row
     * count.
     */
    private int executeSql(final String sql, final Object... values) {
        return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
            public Integer doInHibernate(Session session) throws HibernateException {
                SQLQuery query = session.createSQLQuery(sql);
                for (int i = 0; i < values.length; i++) {
                    query.setParameter(i, values[i]);
                }
                return query.executeUpdate();
            }
        });
    }
}

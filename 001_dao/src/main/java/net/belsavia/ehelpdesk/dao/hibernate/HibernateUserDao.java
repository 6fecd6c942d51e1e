/*
 * Handles reading and writing User entities through Spring's HibernateTemplate and Criteria
 * queries. Single-user lookups take the first match of a list, with active users ahead of inactive
 * ones and lower ids first. Password checks compare against the stored bcrypt hash. List queries
 * add case-insensitive substring filters, but only for property names found in fixed allow-lists.
 * They always end their ordering with id, so pages stay stable. Deletion and detachment helpers
 * unlink child rows before deleting, and userInUse probes every referencing table before a delete
 * is considered.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.belsavia.ehelpdesk.common.utils.UserSearch;
import net.belsavia.ehelpdesk.dao.UserDao;
import net.belsavia.ehelpdesk.domain.Address;
import net.belsavia.ehelpdesk.domain.Phone;
import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.UserRole;
import net.belsavia.ehelpdesk.domain.UserRoleGroup;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class HibernateUserDao extends HibernateDaoSupport implements UserDao {

    /**
     * Allow-list of properties a caller may sort by; any other key is ignored, so request text
     * never reaches an order clause unchecked.
     */
    private static final List<String> SORT_PROPERTIES = Arrays.asList("id", "loginId", "firstName", "lastName",
            "middleName", "email", "active", "lastLogin", "creator", "salutation");

    /**
     * Allow-list of properties the filter map of getUsers may restrict; entries with other keys
     * are skipped.
     */
    private static final List<String> FILTER_PROPERTIES = Arrays.asList("loginId", "firstName", "lastName",
            "middleName", "email", "creator", "salutation", "gender", "ldapDN");

    /**
     * Each query counts rows that point at the user; userInUse stops at the first count above
     * zero.
     */
    private static final String[] IN_USE_QUERIES = {
            "select count(t) from Ticket as t where t.contact = :user or t.submittedBy = :user",
            "select count(t) from Ticket as t join t.assignedTo as urg join urg.userRole as ur where ur.user = :user",
            "select count(tt) from TicketTemplate as tt join tt.assignedTo as urg join urg.userRole as ur where ur.user = :user",
            "select count(th) from TicketHistory as th where th.user = :user",
            "select count(a) from Asset as a where a.owner = :user or a.submittedBy = :user",
            "select count(aa) from AssetAudit as aa where aa.user = :user",
            "select count(tf) from TicketFilter as tf where tf.user = :user",
            "select count(af) from AssetFilter as af where af.user = :user",
            "select count(mt) from MyTicketTab as mt where mt.user = :user"
    };

    /**
     * Stateless bcrypt checker shared by all calls; matches reads the salt and cost from the
     * stored hash itself.
     */
    private final BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();

    public User getUserById(Integer id) {
        return getHibernateTemplate().get(User.class, id);
    }

    public User getUserByUsername(String username) {
        // Several rows may share a loginId; sorting active desc then id makes an active account
        // win, and the lowest id win among equals.
        return first((List<User>) getHibernateTemplate().findByNamedParam("select u from User as u" +
                " where u.loginId = :username order by u.active desc, u.id", "username", username));
    }

    public User getUserByUsernameAndPassword(String username, String password) {
        User user = getUserByUsername(username);
        // Returns null for an unknown user, a null password or a blank stored hash, so matches is
        // only called with a real hash to compare.
        if (user != null && password != null && StringUtils.isNotBlank(user.getBcryptPassword())
                && passwordEncoder.matches(password, user.getBcryptPassword())) {
            return user;
        }
        return null;
    }

    public User getUserByEmail(String email) {
        return first((List<User>) getHibernateTemplate().findByNamedParam("select u from User as u" +
                " where lower(u.email) = lower(:email) order by u.active desc, u.id", "email", StringUtils.trimToEmpty(email)));
    }

    public List<User> getUsers() {
        return (List<User>) getHibernateTemplate().find("select u from User as u order by u.lastName, u.firstName, u.loginId");
    }

    public List<User> getActiveUsers() {
        return (List<User>) getHibernateTemplate().find("select u from User as u where u.active = true" +
                " order by u.lastName, u.firstName, u.loginId");
    }

    public List<User> getActiveUsersWithLimit(Integer firstResult, Integer maxResults, String sidx) {
        DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
        criteria.add(Restrictions.eq("active", true));
        // A sort key counts only after trimming, so " email " sorts by email, while "password" or
        // null falls back to lastName.
        String sort = SORT_PROPERTIES.contains(StringUtils.trimToEmpty(sidx)) ? sidx.trim() : "lastName";
        criteria.addOrder(Order.asc(sort));
        // id as the final order keeps paging deterministic when sort values repeat.
        criteria.addOrder(Order.asc("id"));
        return (List<User>) getHibernateTemplate().findByCriteria(criteria,
                firstResult == null ? -1 : firstResult, maxResults == null ? -1 : maxResults);
    }

    public Integer getTotalActiveUsers() {
        return DataAccessUtils.intResult(getHibernateTemplate().find("select count(u) from User as u where u.active = true"));
    }

    public void saveUser(Object user) {
        getHibernateTemplate().saveOrUpdate(user);
    }

    public void deleteUser(User user) {
        // Each role's group links are deleted before the user row itself is deleted.
        for (UserRole userRole : user.getUserRoles()) {
            // Iterates over a copy because removing from the live collection during iteration
            // would throw ConcurrentModificationException.
            for (UserRoleGroup userRoleGroup : new ArrayList<UserRoleGroup>(userRole.getUserRoleGroups())) {
                // The group is taken out of the role's collection before deletion, so the loaded
                // role no longer refers to a row being deleted.
                userRole.getUserRoleGroups().remove(userRoleGroup);
                getHibernateTemplate().delete(userRoleGroup);
            }
        }
        getHibernateTemplate().delete(user);
    }

    public List<User> searchUser(UserSearch searchTerms) {
        DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
        // A null search object adds no restrictions, so all users are returned, sorted by last
        // then first name.
        if (searchTerms != null) {
            if (StringUtils.isNotBlank(searchTerms.getFirstName())) {
                criteria.add(Restrictions.ilike("firstName", searchTerms.getFirstName().trim(), MatchMode.ANYWHERE));
            }
            if (StringUtils.isNotBlank(searchTerms.getLastName())) {
                criteria.add(Restrictions.ilike("lastName", searchTerms.getLastName().trim(), MatchMode.ANYWHERE));
            }
            if (StringUtils.isNotBlank(searchTerms.getEmail())) {
                criteria.add(Restrictions.ilike("email", searchTerms.getEmail().trim(), MatchMode.ANYWHERE));
            }
        }
        criteria.addOrder(Order.asc("lastName"));
        criteria.addOrder(Order.asc("firstName"));
        return (List<User>) getHibernateTemplate().findByCriteria(criteria);
    }

    public void removePhone(Phone phone) {
        // Finds every user whose phone collection holds this phone id; loaded phones are matched
        // by id because they may be different instances from the argument.
        List<User> owners = (List<User>) getHibernateTemplate().findByNamedParam("select u from User as u" +
                " join u.phone as p where p.id = :phoneId", "phoneId", phone.getId());
        for (User owner : owners) {
            owner.getPhone().removeIf(p -> phone.getId().equals(p.getId()));
        }
        // The phone row is deleted only when no user holds it; otherwise it is only taken out of
        // the owners' collections.
        if (owners.isEmpty()) {
            getHibernateTemplate().delete(phone);
        }
    }

    public void removeAddress(Address address) {
        // Same as removePhone: owners drop the address by id, and the row is deleted only when
        // nothing owns it.
        List<User> owners = (List<User>) getHibernateTemplate().findByNamedParam("select u from User as u" +
                " join u.address as a where a.id = :addressId", "addressId", address.getId());
        for (User owner : owners) {
            owner.getAddress().removeIf(a -> address.getId().equals(a.getId()));
        }
        if (owners.isEmpty()) {
            getHibernateTemplate().delete(address);
        }
    }

    public boolean userInUse(User user) {
        for (String query : IN_USE_QUERIES) {
            // Returns true on the first nonzero count, so later queries are skipped; false means
            // all nine counts were zero.
            if (DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(query, "user", user)) > 0) {
                return true;
            }
        }
        return false;
    }

    public void flush() {
        getHibernateTemplate().flush();
    }

    public User getUserByFirstAndLastName(String firstName, String lastName) {
        // Exact match on both names, preferring an active user and then the lowest id when several
        // share them.
        return first((List<User>) getHibernateTemplate().findByNamedParam("select u from User as u" +
                " where u.firstName = :firstName and u.lastName = :lastName order by u.active desc, u.id",
                new String[]{"firstName", "lastName"}, new Object[]{firstName, lastName}));
    }

    public List<User> getFilteredUsers(String firstName, boolean firstNameMatchWordBegins, String lastName, String email,
                                       String username, String city, Boolean active, String state2Letter, String zip) {
        DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
        if (StringUtils.isNotBlank(firstName)) {
            // With firstNameMatchWordBegins, "Jo" matches names starting with Jo, such as John,
            // but not names that only contain it, such as Mojo.
            criteria.add(Restrictions.ilike("firstName", firstName.trim(),
                    firstNameMatchWordBegins ? MatchMode.START : MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(lastName)) {
            criteria.add(Restrictions.ilike("lastName", lastName.trim(), MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(email)) {
            criteria.add(Restrictions.ilike("email", email.trim(), MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(username)) {
            criteria.add(Restrictions.ilike("loginId", username.trim(), MatchMode.ANYWHERE));
        }
        if (active != null) {
            criteria.add(Restrictions.eq("active", active));
        }
        // Address conditions run in a subquery on user ids, so a user with several matching
        // addresses is still returned only once.
        if (StringUtils.isNotBlank(city) || StringUtils.isNotBlank(state2Letter) || StringUtils.isNotBlank(zip)) {
            DetachedCriteria addressOwners = DetachedCriteria.forClass(User.class, "owner");
            // All address conditions share one alias, so they must hold on the same address; city
            // "port", state "ny", zip "10" needs one address meeting all three.
            addressOwners.createAlias("owner.address", "address");
            if (StringUtils.isNotBlank(city)) {
                addressOwners.add(Restrictions.ilike("address.city", city.trim(), MatchMode.ANYWHERE));
            }
            if (StringUtils.isNotBlank(state2Letter)) {
                // State is compared whole, ignoring case, while zip is matched as a prefix.
                addressOwners.add(Restrictions.eq("address.state", state2Letter.trim()).ignoreCase());
            }
            if (StringUtils.isNotBlank(zip)) {
                addressOwners.add(Restrictions.ilike("address.postalCode", zip.trim(), MatchMode.START));
            }
            addressOwners.setProjection(Projections.property("owner.id"));
            criteria.add(Subqueries.propertyIn("id", addressOwners));
        }
        criteria.addOrder(Order.asc("lastName"));
        criteria.addOrder(Order.asc("firstName"));
        return (List<User>) getHibernateTemplate().findByCriteria(criteria);
    }

    public void clear() {
        getHibernateTemplate().clear();
    }

    public List<User> getUsers(String sidx, int firstResult, int maxResults, Map<String, Boolean> roleIds, boolean active) {
        // Delegates with no filter map, so only the quick-search term, the active flag and the
        // sort map apply.
        return getUsers(sidx, firstResult, maxResults, roleIds, active, null);
    }

    public List<User> getUsers(String sidx, int firstResult, int maxResults, Map<String, Boolean> roleIds, boolean active,
                               Map<String, String> filters) {
        // Despite its name, sidx is the quick-search text matched against loginId, names and
        // email, not a sort key.
        DetachedCriteria criteria = getQuickSearchCriteria(sidx, active);
        if (filters != null) {
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                if (FILTER_PROPERTIES.contains(filter.getKey()) && StringUtils.isNotBlank(filter.getValue())) {
                    criteria.add(Restrictions.ilike(filter.getKey(), filter.getValue().trim(), MatchMode.ANYWHERE));
                }
            }
        }
        boolean sorted = false;
        if (roleIds != null) {
            // roleIds is used as a sort map: each allowed key adds an order, where FALSE gives
            // descending and TRUE or null gives ascending, in the map's iteration order.
            for (Map.Entry<String, Boolean> sort : roleIds.entrySet()) {
                if (SORT_PROPERTIES.contains(sort.getKey())) {
                    criteria.addOrder(Boolean.FALSE.equals(sort.getValue())
                            ? Order.desc(sort.getKey()) : Order.asc(sort.getKey()));
                    sorted = true;
                }
            }
        }
        // Without any accepted sort key, the list defaults to last name then first name.
        if (!sorted) {
            criteria.addOrder(Order.asc("lastName"));
            criteria.addOrder(Order.asc("firstName"));
        }
        criteria.addOrder(Order.asc("id"));
        // The offset and limit are passed to the query unchanged.
        return (List<User>) getHibernateTemplate().findByCriteria(criteria, firstResult, maxResults);
    }

    public int getUserCount(String sidx, boolean active) {
        // Applies the same quick-search and active conditions as getUsers but not its filter map,
        // so the two agree only when no filters are given.
        DetachedCriteria criteria = getQuickSearchCriteria(sidx, active);
        criteria.setProjection(Projections.rowCount());
        return DataAccessUtils.intResult(getHibernateTemplate().findByCriteria(criteria));
    }

    private DetachedCriteria getQuickSearchCriteria(String quickSearch, boolean activeOnly) {
        DetachedCriteria criteria = DetachedCriteria.forClass(User.class);
        if (activeOnly) {
            criteria.add(Restrictions.eq("active", true));
        }
        if (StringUtils.isNotBlank(quickSearch)) {
            String search = quickSearch.trim();
            // One trimmed term is matched case-insensitively anywhere in any of the four fields; a
            // blank term adds no condition.
            criteria.add(Restrictions.or(new Criterion[]{
                    Restrictions.ilike("loginId", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("firstName", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("lastName", search, MatchMode.ANYWHERE),
                    Restrictions.ilike("email", search, MatchMode.ANYWHERE)}));
        }
        return criteria;
    }

    public List<User> getUsersWithAnyRole(List<Role> disabledAllowedRoles) {
        // Null or empty input returns an empty list without running a query, so no empty role list
        // is ever bound to the in clause.
        if (disabledAllowedRoles == null || disabledAllowedRoles.isEmpty()) {
            return Collections.emptyList();
        }
        // Selects users with at least one active UserRole whose role is in the list; the subquery
        // keeps each user to one row.
        return (List<User>) getHibernateTemplate().findByNamedParam("select u from User as u" +
                " where u in (select ur.user from UserRole as ur where ur.active = true and ur.role in (:roles))" +
                " order by u.lastName, u.firstName", "roles", disabledAllowedRoles);
    }

    private User first(List<User> users) {
        // Returns null when the list is empty, which is how every single-user lookup here reports
        // "not found".
        if (users.size() > 0) {
            return users.get(0);
        }
        return null;
    }
}

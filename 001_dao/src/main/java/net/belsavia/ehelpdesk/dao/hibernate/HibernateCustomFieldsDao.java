/*
 * Queries and persists custom field definitions. Each field may be scoped by location, group,
 * category and category option, and an unset level means the field is not restricted there. Most
 * methods run HQL strings through HibernateTemplate. getCustomFields instead builds a Criteria on
 * the session bound to the current thread and uses addLevel to add one restriction per level.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.CustomFieldsDao;
import net.belsavia.ehelpdesk.domain.Category;
import net.belsavia.ehelpdesk.domain.CategoryOption;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.Group;
import net.belsavia.ehelpdesk.domain.Location;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateCustomFieldsDao extends HibernateDaoSupport implements CustomFieldsDao {

    public void saveCustomField(CustomField customField) {
        getHibernateTemplate().saveOrUpdate(customField);
    }

    public CustomField getCustomFieldById(Integer customFieldId) {
        return getHibernateTemplate().get(CustomField.class, customFieldId);
    }

    public void deleteCustomField(CustomField customField) {
        getHibernateTemplate().delete(customField);
    }

    /**
     * The property is spelled oldCustonFieldId as mapped. Ordering by id makes the lowest id win
     * among duplicates; null is returned when nothing matches.
     */
    public CustomField getCustomFieldByOldIdAndCatOptId(Integer oldId, Integer categoryOptionId) {
        List<CustomField> customFields = (List<CustomField>) getHibernateTemplate().findByNamedParam(
                "from CustomField cf where cf.oldCustonFieldId = :oldId and cf.categoryOption.id = :coId order by cf.id",
                new String[]{"oldId", "coId"}, new Object[]{oldId, categoryOptionId});
        return customFields.isEmpty() ? null : customFields.get(0);
    }

    public List<CustomField> getAll() {
        // The secondary sort on id keeps the order stable for fields that share a name.
        return (List<CustomField>) getHibernateTemplate().find("from CustomField cf order by cf.name, cf.id");
    }

    /**
     * Returns names only, not entities: each non-null name once, in alphabetical order.
     */
    public List<String> getByUniqueName() {
        return (List<String>) getHibernateTemplate().find(
                "select distinct cf.name from CustomField cf where cf.name is not null order by cf.name");
    }

    /**
     * Names of the fields whose location, category and category option, where set, are active.
     */
    public List<String> getByActiveName() {
        // Left joins are needed because an inner join would drop every field whose location,
        // category or option is unset, leaving no joined row to test. The "is null or active"
        // pairs then let those unset levels pass.
        return (List<String>) getHibernateTemplate().find(
                "select distinct cf.name from CustomField cf left join cf.location loc " +
                        "left join cf.category cat left join cf.categoryOption co " +
                        "where cf.name is not null and (cf.location is null or loc.active = true) " +
                        "and (cf.category is null or cat.active = true) " +
                        "and (cf.categoryOption is null or co.active = true) " +
                        "order by cf.name");
    }

    /**
     * Counts only the fields bound to exactly this option; fields with no option are not included.
     */
    public int getCountByCategoryOption(CategoryOption categoryOption) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(cf) from CustomField cf where cf.categoryOption = :co", "co", categoryOption));
    }

    /**
     * A field is global only when all four levels are unset.
     */
    public List<CustomField> getGlobalCustomFields() {
        return (List<CustomField>) getHibernateTemplate().find("from CustomField cf where cf.location is null " +
                "and cf.group is null and cf.category is null and cf.categoryOption is null order by cf.name");
    }

    /**
     * Location-only fields: the location is set and the other three levels are unset.
     */
    public List<CustomField> getByLocation() {
        return (List<CustomField>) getHibernateTemplate().find("from CustomField cf where cf.location is not null " +
                "and cf.group is null and cf.category is null and cf.categoryOption is null order by cf.name");
    }

    public List<CustomField> getWithCustomFieldType() {
        return (List<CustomField>) getHibernateTemplate().find(
                "from CustomField cf where cf.customFieldType is not null order by cf.id");
    }

    public int getWithCustomFieldTypeCount() {
        return DataAccessUtils.intResult(getHibernateTemplate().find(
                "select count(cf) from CustomField cf where cf.customFieldType is not null"));
    }

    /**
     * Returns the fields that apply to a ticket with the given location, group, category and
     * category option: a field applies when each of its four levels is either unset or equal to
     * the ticket's.
     */
    public List<CustomField> getCustomFields(Location loc, Group group, Category category, CategoryOption co) {
        // The Criteria comes from getCurrentSession rather than the template, so this method needs
        // a session bound to the running transaction.
        Criteria criteria = getSessionFactory().getCurrentSession().createCriteria(CustomField.class);
        addLevel(criteria, "location", loc);
        addLevel(criteria, "group", group);
        addLevel(criteria, "category", category);
        addLevel(criteria, "categoryOption", co);
        criteria.addOrder(Order.asc("name"));
        criteria.addOrder(Order.asc("id"));
        return (List<CustomField>) criteria.list();
    }

    /**
     * With no ticket value at a level, only fields unset at that level match; otherwise fields
     * that are unset there or equal to the value match. Example: a ticket with location L and no
     * group keeps fields whose location is null or L and whose group is null.
     */
    private void addLevel(Criteria criteria, String propertyName, Object value) {
        if (value == null) {
            criteria.add(Restrictions.isNull(propertyName));
        } else {
            criteria.add(Restrictions.or(Restrictions.isNull(propertyName), Restrictions.eq(propertyName, value)));
        }
    }

    /**
     * Matches the exact group only; fields with no group are not returned, since an equality test
     * against null never holds in HQL.
     */
    public List<CustomField> getCustomFieldsByGroup(Group group) {
        return (List<CustomField>) getHibernateTemplate().findByNamedParam(
                "from CustomField cf where cf.group = :group order by cf.name", "group", group);
    }

    /**
     * Same names as getByUniqueName, but without an ORDER BY, so the order is left to the
     * database.
     */
    public List<String> getAllDistinctCustomFieldNames() {
        return (List<String>) getHibernateTemplate().find(
                "select distinct cf.name from CustomField cf where cf.name is not null");
    }
}

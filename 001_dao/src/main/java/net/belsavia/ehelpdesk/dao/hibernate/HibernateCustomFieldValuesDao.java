/*
 * Reads and writes the custom field values attached to tickets through Spring's HibernateTemplate.
 * Lookups run HQL with named parameters, and a count query tells whether a custom field has any
 * stored values at all.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.CustomFieldValuesDao;
import net.belsavia.ehelpdesk.domain.CustomField;
import net.belsavia.ehelpdesk.domain.CustomFieldValues;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateCustomFieldValuesDao extends HibernateDaoSupport implements CustomFieldValuesDao {

    /**
     * When several rows match the same ticket and field, the one with the lowest id wins because
     * of the ordering; null is returned when none match.
     */
    public CustomFieldValues getValuesByTicketCustomField(Integer ticketId, CustomField customField) {
        List<CustomFieldValues> values = (List<CustomFieldValues>) getHibernateTemplate().findByNamedParam(
                "from CustomFieldValues v where v.ticket.id = :ticketId and v.customField = :customField order by v.id",
                new String[]{"ticketId", "customField"}, new Object[]{ticketId, customField});
        return values.isEmpty() ? null : values.get(0);
    }

    public void saveCustomFieldValues(CustomFieldValues customFieldValues) {
        getHibernateTemplate().saveOrUpdate(customFieldValues);
    }

    /**
     * Any positive count gives true, so a field with a single stored value already counts as used.
     */
    public boolean customFieldHasValues(CustomField customField) {
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam(
                "select count(v) from CustomFieldValues v where v.customField = :customField",
                "customField", customField)) > 0;
    }
}

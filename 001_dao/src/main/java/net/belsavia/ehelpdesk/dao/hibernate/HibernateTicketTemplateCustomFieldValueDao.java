/*
 * Answers whether any ticket template custom field value refers to a given custom field, using an
 * HQL query through HibernateTemplate.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketTemplateCustomFieldValueDao;
import net.belsavia.ehelpdesk.domain.CustomField;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketTemplateCustomFieldValueDao extends HibernateDaoSupport
    implements TicketTemplateCustomFieldValueDao
{
    public boolean customFieldHasValues(CustomField customField) {
        // The matching rows are loaded in full and only the list size is used. A result of true
        // means at least one value exists.
        List cfvs = getHibernateTemplate().findByNamedParam(
                "select cfv from TicketTemplateCustomFieldValue as cfv " +
                    "where cfv.customField=:CUSTOMFIELD",
                "CUSTOMFIELD", customField);
        return cfvs.size() > 0;
    }
}

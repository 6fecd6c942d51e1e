/*
 * Saves, reads and deletes custom field options through Spring's Hibernate template, using HQL
 * with named parameters for lookups. List saves and deletes loop over single operations, one
 * template call per option.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.CustomFieldOptionsDao;
import net.belsavia.ehelpdesk.domain.CustomFieldOption;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateCustomFieldOptionsDao extends HibernateDaoSupport implements CustomFieldOptionsDao {

	public void saveCustomFieldOption(CustomFieldOption customFieldOption) {
		this.getHibernateTemplate().saveOrUpdate(customFieldOption);
	}

	@SuppressWarnings("unchecked")
	public void saveCustomFieldOptions(List<CustomFieldOption> customFieldOptions) {
		// Each option gets its own saveOrUpdate call; an empty list saves nothing.
		for (CustomFieldOption customFieldOption : customFieldOptions) {
			this.getHibernateTemplate().saveOrUpdate(customFieldOption);			
		}
	}

	@SuppressWarnings("unchecked")
	public List<CustomFieldOption> getCustomFieldOptions(Integer customFieldId) {
		// Returns every option whose custom field has the given id; an id with no options yields
		// an empty list rather than null.
		List<CustomFieldOption> customFieldOptionsList = (List<CustomFieldOption>) 
		this.getHibernateTemplate().findByNamedParam(
		"select cfo from CustomFieldOption cfo where cfo.customField.id=:CUTSOMFIELDID",
			"CUTSOMFIELDID",
			customFieldId);
		return customFieldOptionsList;
	}

	@SuppressWarnings("unchecked")
	public CustomFieldOption getCustomFieldOptionByOptionId(Integer customFieldOptionId) {
		List<CustomFieldOption> customFieldOptionsList = (List<CustomFieldOption>)
		this.getHibernateTemplate().findByNamedParam(
			"select cfo from CustomFieldOption cfo where cfo.id=:CUSTOMFIELDOPTIONID",
			"CUSTOMFIELDOPTIONID",
			customFieldOptionId);
		// Returns the first row of the id query, or null when the query finds nothing.
		if (customFieldOptionsList.isEmpty()) {
			return null;
		}
		return customFieldOptionsList.get(0);
	}

	@SuppressWarnings("unchecked")
	public CustomFieldOption getCustomFieldOptionsById(Integer customFieldOptionsId) {
		List customFieldOption = getHibernateTemplate().findByNamedParam(
			"select cfo from CustomFieldOption cfo where cfo.id=:ID",
			"ID",
			customFieldOptionsId);
		// Runs the same id query as getCustomFieldOptionByOptionId but returns null unless exactly
		// one row comes back, rather than taking the first.
		if (customFieldOption.size() == 1) {
			return (CustomFieldOption) customFieldOption.get(0);
		} else {
			return null;
		}
	}

	public void deleteCustomFieldOptions(List<CustomFieldOption> customFieldOptions) {
		for (CustomFieldOption customFieldOption : customFieldOptions) {
			getHibernateTemplate().delete(customFieldOption);
		}
	}

	public void deleteCustomFieldOption(CustomFieldOption customFieldOption) {
		this.getHibernateTemplate().delete(customFieldOption);		
	}

}

/*
 * Lists, reads, saves and deletes SAML profiles, and checks whether another profile already uses a
 * given name. The duplicate check excludes the profile's own row, so saving a profile under its
 * current name is not reported as a clash.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.SAMLProfileDao;
import net.belsavia.ehelpdesk.domain.SAMLProfile;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateSAMLProfileDao extends HibernateDaoSupport implements SAMLProfileDao {
    public List<SAMLProfile> getAllSAMLProfiles() {
        // Ordered by name; the active variant adds only the active filter.
        return (List<SAMLProfile>) getHibernateTemplate().find("from SAMLProfile as s order by s.name asc");
    }
    
    public List<SAMLProfile> getActiveSAMLProfiles() {
        return (List<SAMLProfile>) getHibernateTemplate().find("select s from SAMLProfile as s " +
                "where s.active = true order by s.name asc");
    }

    public SAMLProfile getSAMLProfileById(Integer id) {
        List l = getHibernateTemplate().findByNamedParam("select s from SAMLProfile as s" +
                " where s.id=:ID", "ID", id);
        if(l.size() > 0)
            return (SAMLProfile) l.get(0);
        else
            return null;
    }

    public void saveSAMLProfile(SAMLProfile samlProfile) {
        getHibernateTemplate().saveOrUpdate(samlProfile);
    }

    public void deleteSAMLProfile(SAMLProfile samlProfile) {
        getHibernateTemplate().delete(samlProfile);
    }

	public boolean hasDuplicateSAMLProfileName(SAMLProfile samlProfile) {
		// A new profile has no id yet, so -1 is compared instead; comparing against null in SQL
		// matches no row and would hide every duplicate.
		Integer id = Integer.valueOf("-1");
		if(samlProfile.getId() != null)
			id = samlProfile.getId();

		List l = getHibernateTemplate().findByNamedParam(
				"from SAMLProfile as s where s.id != :samlProfileId and s.name = :samlProfileName",
				new String[]{"samlProfileId", "samlProfileName"},
				new Object[]{id, samlProfile.getName()});

		// Any other profile with the same name counts, active or not.
		return l.size() > 0;
	}

    public void flush() {
        getHibernateTemplate().flush();
    }
}

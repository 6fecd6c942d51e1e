/*
 * Hibernate DAO for appointment types: a list ordered by name, lookup by id or name, and save and
 * delete, all through the inherited HibernateTemplate.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.AppointmentTypeDao;
import net.belsavia.ehelpdesk.domain.AppointmentType;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateAppointmentTypeDao extends HibernateDaoSupport implements AppointmentTypeDao {

    public List<AppointmentType> getApptTypes() {
        return (List<AppointmentType>) getHibernateTemplate().find("select at from AppointmentType as at order by at.name");
    }

    public AppointmentType getApptTypeById(Integer apptTypeId) {
        // Returns null for an unknown id.
        return getHibernateTemplate().get(AppointmentType.class, apptTypeId);
    }

    /**
     * Names are not assumed unique. When several rows share a name, the first one the database
     * returns is used, because the query has no order by; null is returned when nothing matches.
     */
    public AppointmentType getApptTypeByName(String name) {
        List<AppointmentType> apptTypes = (List<AppointmentType>) getHibernateTemplate().findByNamedParam(
                "select at from AppointmentType as at where at.name = :name", "name", name);
        if (apptTypes.size() > 0) {
            return apptTypes.get(0);
        }
        return null;
    }

    public void saveApptType(AppointmentType apptType) {
        // Inserts a new type or updates an existing one through the same call.
        getHibernateTemplate().saveOrUpdate(apptType);
    }

    public void deleteApptType(AppointmentType apptType) {
        getHibernateTemplate().delete(apptType);
    }
}

/*
 * Stores, removes and looks up SLA reports through HibernateTemplate, either by numeric id or by
 * the owning user.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.sla.SLAReport;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class SLAReportDaoImpl extends HibernateDaoSupport implements SLAReportDao {

    /**
     * save the passed in SLAReport
     * @param slaReport
     */
    public void save(SLAReport slaReport) {
        getHibernateTemplate().saveOrUpdate(slaReport);
    }

    /**
     * delete the passed in SLAReport
     * @param slaReport
     */
    public void delete(SLAReport slaReport) {
        getHibernateTemplate().delete(slaReport);
    }

    public SLAReport getById(int id) {
        // The int id is boxed for get, which yields null when no report matches.
        return getHibernateTemplate().get(SLAReport.class, id);
    }

    public List<SLAReport> getByUser(User user) {
        // USER binds the whole User entity, so HQL compares by its identifier; a user without
        // reports gives an empty list.
        return (List<SLAReport>)getHibernateTemplate()
                .findByNamedParam("from SLAReport rep where rep.user = :USER", "USER", user);
    }
}

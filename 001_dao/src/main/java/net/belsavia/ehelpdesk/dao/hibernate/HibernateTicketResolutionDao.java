/*
 * Reads and writes ticket resolutions through HibernateTemplate. Listings sort by the order
 * property, a usage count covers tickets, and single lookups go by primary key or by the reserved
 * value.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.TicketResolutionDao;
import net.belsavia.ehelpdesk.domain.TicketResolution;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateTicketResolutionDao extends HibernateDaoSupport implements TicketResolutionDao {

    public List<TicketResolution> getAllResolutions() {
        return (List<TicketResolution>) getHibernateTemplate().find("from TicketResolution tr order by tr.order");
    }

    public List<TicketResolution> getAllActiveResolutions() {
        // Only resolutions whose active flag is exactly true are returned, so a null flag leaves
        // the row out.
        return (List<TicketResolution>) getHibernateTemplate().find("from TicketResolution tr where (tr.active = true) order by tr.order");
    }

    public void save(TicketResolution ticketResolution) {
        getHibernateTemplate().saveOrUpdate(ticketResolution);
    }

    public void delete(TicketResolution ticketResolution) {
        getHibernateTemplate().delete(ticketResolution);
    }

    public int getUsageCount(TicketResolution ticketResolution) {
        // intResult unwraps the single count row, and 0 means no ticket references this
        // resolution.
        return DataAccessUtils.intResult(getHibernateTemplate().findByNamedParam("select count(t) from Ticket t where t.resolution = :tr", "tr", ticketResolution));
    }

    public TicketResolution getResolutionById(int id) {
        return getHibernateTemplate().get(TicketResolution.class, id);
    }

    public TicketResolution getResolutionByReserved(Integer reserved) {
        List list = getHibernateTemplate().findByNamedParam("from TicketResolution tr where tr.reserved=:RESID", "RESID", reserved);
        // The method returns null both when no row and when more than one row has this reserved
        // value, so a repeated reserved value reads as absent.
        if (list.size() == 1) {
            return (TicketResolution) list.get(0);
        }
        return null;
    }
}

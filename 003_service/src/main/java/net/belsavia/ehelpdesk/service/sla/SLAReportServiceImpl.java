/*
 * Delegates SLA report lookup per user, lookup by id, save and delete straight to SLAReportDao
 * without added logic.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.List;

import net.belsavia.ehelpdesk.dao.sla.SLAReportDao;
import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.sla.SLAReport;

public class SLAReportServiceImpl implements SLAReportService {

    private SLAReportDao slaReportDao;

    public List<SLAReport> getByUser(User user) {
        return slaReportDao.getByUser(user);
    }

    public void save(SLAReport report) {
        slaReportDao.save(report);
    }

    public void delete(SLAReport report) {
        slaReportDao.delete(report);
    }

    public SLAReport getById(int id) {
        return slaReportDao.getById(id);
    }

    /**
     * Setter injection; the DAO must be set before use, since every method calls it unguarded.
     */
    public void setSlaReportDao(SLAReportDao slaReportDao) {
        this.slaReportDao = slaReportDao;
    }
}

package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.sla.SLAReport;

public interface SLAReportDao {
    /**
     * save the passed in SLAReport
     * @param slaReport
     */
    public void save(SLAReport slaReport);

    /**
     * delete the passed in SLAReport
     * @param slaReport
     */
    public void delete(SLAReport slaReport);

    public SLAReport getById(int id);

    public List<SLAReport> getByUser(User user);
}

/*
 * Declares per-user listing, saving, deleting and fetching by int id of SLA reports.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.User;
import net.belsavia.ehelpdesk.domain.sla.SLAReport;

public interface SLAReportService {

	List<SLAReport> getByUser(User user);

	void save(SLAReport slaReport);

	void delete(SLAReport slaReport);

	SLAReport getById(int id);

}

/*
 * Declares listing, saving, fetching by integer id and deleting of SLA models.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.SLAModel;

public interface SLAModelService {
	List<SLAModel> getSLAModels();

	void save(SLAModel model);

	SLAModel getById(Integer id);

	void delete(SLAModel model);
}

/*
 * Declares saving, deleting and fetching by int id of SLA rules.
 */
package net.belsavia.ehelpdesk.service.sla;

import net.belsavia.ehelpdesk.domain.sla.Rule;

public interface SLARulesService {

	void save(Rule rule);

	void delete(Rule rule);

	Rule getById(int id);

}

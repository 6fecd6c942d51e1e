/*
 * Saves, deletes and looks up SLA rules by id by delegating each call directly to SLARulesDao,
 * which must be injected first.
 */
package net.belsavia.ehelpdesk.service.sla;

import net.belsavia.ehelpdesk.dao.sla.SLARulesDao;
import net.belsavia.ehelpdesk.domain.sla.Rule;

public class SLARulesServiceImpl implements SLARulesService {

    private SLARulesDao slaRulesDao;

    public void save(Rule rule) {
        slaRulesDao.save(rule);
    }

    public void delete(Rule rule) {
        slaRulesDao.delete(rule);
    }

    public Rule getById(int id) {
        return slaRulesDao.getById(id);
    }

    public void setSlaRulesDao(SLARulesDao slaRulesDao) {
        this.slaRulesDao = slaRulesDao;
    }
}

package net.belsavia.ehelpdesk.dao.sla;

import net.belsavia.ehelpdesk.domain.sla.Rule;

public interface SLARulesDao {
    /**
     * save the passed in SLARule
     * @param slaRule
     */
    public void save(Rule slaRule);

    /**
     * delete the passed in SLARule
     * @param slaRule
     */
    public void delete(Rule slaRule);

    public Rule getById(int id);
}

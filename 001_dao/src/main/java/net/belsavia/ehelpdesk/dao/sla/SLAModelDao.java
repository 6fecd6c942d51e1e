/*
 * Declares listing, id lookup, saving and deletion of SLA models, each keyed on the model object
 * or its Integer id.
 */
package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.SLAModel;

public interface SLAModelDao {
    public List<SLAModel> getSLAModels();

    public void save(SLAModel slaModel);

    public SLAModel getById(Integer id);

    /**
     * delete the passed in SLAModel
     * @param slaModel
     */
    public void delete(SLAModel slaModel);
}

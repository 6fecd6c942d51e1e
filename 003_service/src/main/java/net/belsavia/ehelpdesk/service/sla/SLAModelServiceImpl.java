/*
 * Thin service over SLAModelDao: listing, lookup by id, save and delete all delegate directly,
 * adding no checks.
 */
package net.belsavia.ehelpdesk.service.sla;

import java.io.Serializable;
import java.util.List;

import net.belsavia.ehelpdesk.dao.sla.SLAModelDao;
import net.belsavia.ehelpdesk.domain.sla.SLAModel;

public class SLAModelServiceImpl implements SLAModelService, Serializable {

    private SLAModelDao slaModelDao;

    public List<SLAModel> getSLAModels() {
        return slaModelDao.getSLAModels();
    }

    public void save(SLAModel slaModel) {
        slaModelDao.save(slaModel);
    }

    public SLAModel getById(Integer id) {
        return slaModelDao.getById(id);
    }

    public void delete(SLAModel slaModel) {
        slaModelDao.delete(slaModel);
    }

    /**
     * The DAO must be set through this setter before any other method is called, or they throw
     * NullPointerException.
     */
    public void setSlaModelDao(SLAModelDao slaModelDao) {
        this.slaModelDao = slaModelDao;
    }
}

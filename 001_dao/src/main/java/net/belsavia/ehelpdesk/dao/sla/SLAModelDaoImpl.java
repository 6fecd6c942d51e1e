package net.belsavia.ehelpdesk.dao.sla;

import java.util.List;

import net.belsavia.ehelpdesk.domain.sla.SLAModel;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class SLAModelDaoImpl extends HibernateDaoSupport implements SLAModelDao {

    public List<SLAModel> getSLAModels() {
        return (List<SLAModel>)getHibernateTemplate().find("from SLAModel");
    }

    /**
     * save the passed in SLA model
     * @param slaModel
     */
    public void save(SLAModel slaModel) {
        getHibernateTemplate().saveOrUpdate(slaModel);
    }

    /**
     * Retrieves a SLAModel from the database by id.
     * @param id
     * @return
     */
    public SLAModel getById(Integer id) {
        return getHibernateTemplate().get(SLAModel.class, id);
    }

    /**
     * delete the passed in SLAModel
     * @param slaModel
     */
    public void delete(SLAModel slaModel) {
        getHibernateTemplate().delete(slaModel);
    }
}

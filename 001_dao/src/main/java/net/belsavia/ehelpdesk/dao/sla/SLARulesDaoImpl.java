package net.belsavia.ehelpdesk.dao.sla;

import net.belsavia.ehelpdesk.domain.sla.Rule;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class SLARulesDaoImpl extends HibernateDaoSupport implements SLARulesDao {

    /**
     * save the passed in SLARule
     *
     * @param slaRule
     */
    public void save(Rule slaRule) {
        getHibernateTemplate().saveOrUpdate(slaRule);
    }

    /**
     * delete the passed in SLARule
     * @param slaRule
     */
    public void delete(Rule slaRule) {
        getHibernateTemplate().delete(slaRule);
    }

    public Rule getById(int id) {
        return getHibernateTemplate().get(Rule.class, id);
    }
}

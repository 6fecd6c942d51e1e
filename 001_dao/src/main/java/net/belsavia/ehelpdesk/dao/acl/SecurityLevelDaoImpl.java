/*
 * Stores security levels through Spring's Hibernate template, using HQL for name lookups and
 * listing and a primary-key load for id lookups.
 */
package net.belsavia.ehelpdesk.dao.acl;

import java.util.List;

import net.belsavia.ehelpdesk.domain.acl.SecurityLevel;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class SecurityLevelDaoImpl extends HibernateDaoSupport implements SecurityLevelDao {
    @Override
    public SecurityLevel findByName(String name) {
        // singleResult yields null when no level has the name and throws if more than one does.
        return (SecurityLevel) DataAccessUtils.singleResult(
                getHibernateTemplate().findByNamedParam("from SecurityLevel sl where sl.name = :name", "name", name));
    }

    @Override
    public void save(SecurityLevel securityLevel) {
        // saveOrUpdate inserts a new level or updates an existing one depending on its identifier.
        getHibernateTemplate().saveOrUpdate(securityLevel);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SecurityLevel> findAll() {
        return (List<SecurityLevel>) getHibernateTemplate().find("from SecurityLevel");
    }

    @Override
    public SecurityLevel findById(Integer id) {
        return getHibernateTemplate().get(SecurityLevel.class, id);
    }
}

/*
 * Reads, saves and deletes SSOConfigFile entities by id through the inherited HibernateTemplate.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.SSOConfigFileDao;
import net.belsavia.ehelpdesk.domain.SSOConfigFile;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateSSOConfigFileDao extends HibernateDaoSupport implements SSOConfigFileDao {

    public SSOConfigFile getById(Integer id) {
        // Returns null when no row has this id.
        return getHibernateTemplate().get(SSOConfigFile.class, id);
    }

    public void delete(SSOConfigFile ssoConfigFile) {
        getHibernateTemplate().delete(ssoConfigFile);
    }

    public void save(SSOConfigFile ssoConfigFile) {
        // saveOrUpdate inserts a new file or updates an existing one.
        getHibernateTemplate().saveOrUpdate(ssoConfigFile);
    }
}

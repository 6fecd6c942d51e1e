/*
 * Reads, saves and deletes MailConfigFile entities by id through the inherited HibernateTemplate.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import net.belsavia.ehelpdesk.dao.MailConfigFileDao;
import net.belsavia.ehelpdesk.domain.MailConfigFile;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernateMailConfigFileDao extends HibernateDaoSupport implements MailConfigFileDao {

    public MailConfigFile getById(Integer id) {
        // Returns null when no row has this id.
        return getHibernateTemplate().get(MailConfigFile.class, id);
    }

    public void delete(MailConfigFile mailConfigFile) {
        getHibernateTemplate().delete(mailConfigFile);
    }

    public void save(MailConfigFile mailConfigFile) {
        // saveOrUpdate inserts a new file or updates an existing one.
        getHibernateTemplate().saveOrUpdate(mailConfigFile);
    }
}

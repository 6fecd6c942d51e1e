/*
 * Reads and writes name/value rows of type Properties with HQL through HibernateTemplate. The
 * single-row lookups by name and by value take the lowest id among the matches, and return null
 * when nothing matches.
 */
package net.belsavia.ehelpdesk.dao.hibernate;

import java.util.List;

import net.belsavia.ehelpdesk.dao.PropertiesDao;
import net.belsavia.ehelpdesk.domain.Properties;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HibernatePropertiesDao extends HibernateDaoSupport implements PropertiesDao {

    public Properties getPropertiesByName(String name) {
        // Several rows may share a name, and the lowest id wins: ids 4 and 9 give row 4.
        List<Properties> l = getPropertiesListByName(name);
        if (l.size() > 0)
            return l.get(0);
        else
            return null;
    }

    public Properties getPropertiesByValue(String value) {
        List l = getHibernateTemplate().findByNamedParam("select p from Properties as p" +
                " where p.value = :VALUE order by p.id", "VALUE", value);
        if (l.size() > 0)
            return (Properties) l.get(0);
        else
            return null;
    }

    public void saveProperties(Properties properties) {
        getHibernateTemplate().saveOrUpdate(properties);
    }

    public List<Properties> getPropertiesListByName(String name) {
        return (List<Properties>) getHibernateTemplate().findByNamedParam("select p from Properties as p" +
                " where p.name = :NAME order by p.id", "NAME", name);
    }

    public void deleteProperties(Properties properties) {
        getHibernateTemplate().delete(properties);
    }

    public void deletePropertiesList(List propetiesList) {
        // deleteAll removes each element of the list in one template call.
        getHibernateTemplate().deleteAll(propetiesList);
    }

    public void flush() {
        // Writes pending session changes now instead of at transaction end.
        getHibernateTemplate().flush();
    }
}

/*
 * Fetches and deletes holidays through HibernateTemplate; getById returns null when no holiday has
 * that id, so callers must check before use.
 */
package net.belsavia.ehelpdesk.dao.sla;

import net.belsavia.ehelpdesk.domain.sla.Holiday;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class HolidayDaoImpl extends HibernateDaoSupport implements HolidayDao {

    public Holiday getById(Integer id) {
        return getHibernateTemplate().get(Holiday.class, id);
    }

    /**
     * delete the passed in Holiday
     * @param holiday
     */
    public void delete(Holiday holiday) {
        getHibernateTemplate().delete(holiday);
    }
}

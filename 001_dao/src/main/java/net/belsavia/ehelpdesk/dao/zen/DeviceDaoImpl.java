/*
 * Implements DeviceDao on Spring's Hibernate support, reading devices through the inherited
 * Hibernate template.
 */
package net.belsavia.ehelpdesk.dao.zen;

import java.util.List;

import net.belsavia.ehelpdesk.domain.zen.Device;

import org.springframework.orm.hibernate4.support.HibernateDaoSupport;

public class DeviceDaoImpl extends HibernateDaoSupport implements DeviceDao {
    @Override
    @SuppressWarnings("unchecked")
    public List<Device> getAll() {
        // The HQL query has no filter or ordering, so every mapped Device comes back in
        // unspecified order.
        return (List<Device>) getHibernateTemplate().find("from Device");
    }
}

/*
 * Declares listing, lookup by Integer id, save, delete and flush for Dashboard entities.
 */
package net.belsavia.ehelpdesk.dao;

import java.util.List;

import net.belsavia.ehelpdesk.domain.dashboard.Dashboard;

public interface DashboardDao {
    public List<Dashboard> getAll();

    public Dashboard getById(Integer id);

    public void save(Dashboard dashboard);

    public void delete(Dashboard dashboard);

    void flush();

}

/*
 * Declares a data-access contract for loading the full list of Device records.
 */
package net.belsavia.ehelpdesk.dao.zen;

import java.util.List;

import net.belsavia.ehelpdesk.domain.zen.Device;

public interface DeviceDao {

    public List<Device> getAll();

}

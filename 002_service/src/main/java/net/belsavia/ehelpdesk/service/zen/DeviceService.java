/*
 * Declares a single operation returning all devices as a list.
 */
package net.belsavia.ehelpdesk.service.zen;

import java.util.List;

import net.belsavia.ehelpdesk.domain.zen.Device;

public interface DeviceService {
    List<Device> getAll();
}

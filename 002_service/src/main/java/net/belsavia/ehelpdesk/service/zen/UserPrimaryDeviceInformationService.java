/*
 * Declares a lookup of user primary device information records by a byte-array zuid.
 */
package net.belsavia.ehelpdesk.service.zen;

import java.util.List;

import net.belsavia.ehelpdesk.domain.zen.UserPrimaryDeviceInformation;

public interface UserPrimaryDeviceInformationService {
    List<UserPrimaryDeviceInformation> getByZuid(byte[] zuid);
}

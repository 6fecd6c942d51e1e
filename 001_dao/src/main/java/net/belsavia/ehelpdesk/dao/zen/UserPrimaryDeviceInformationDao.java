/*
 * Declares a lookup of user primary-device records keyed by a binary zuid, returning a list
 * because several may match.
 */
package net.belsavia.ehelpdesk.dao.zen;

import java.util.List;

import net.belsavia.ehelpdesk.domain.zen.UserPrimaryDeviceInformation;

public interface UserPrimaryDeviceInformationDao {
    public List<UserPrimaryDeviceInformation> getByZuid(byte[] userPrimaryZuid);
}

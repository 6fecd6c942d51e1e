/*
 * Declares fetching a zen system setting by name and reading the remote port as a string.
 */
package net.belsavia.ehelpdesk.service.zen;

import net.belsavia.ehelpdesk.domain.zen.ZenSystemSetting;

public interface ZenSystemSettingService {

    ZenSystemSetting getByName(String name);

    String getRemotePort();
}

/*
 * Declares a lookup that returns one system setting for a given name.
 */
package net.belsavia.ehelpdesk.dao.zen;

import net.belsavia.ehelpdesk.domain.zen.ZenSystemSetting;

public interface ZenSystemSettingDao {

    public ZenSystemSetting getByName(String name);

}

/*
 * Declares get and save for a DropBoxConfig; the getter takes no lookup key.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.DropBoxConfig;

public interface DropBoxConfigService {
    public DropBoxConfig getDropBoxConfig();

    public void saveDropBoxConfig(DropBoxConfig dropBoxConfig );

}

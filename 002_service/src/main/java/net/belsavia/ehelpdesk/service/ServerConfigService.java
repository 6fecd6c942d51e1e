/*
 * Declares reading and saving of one ServerConfig object, fetched without any key or id.
 */
package net.belsavia.ehelpdesk.service;

import net.belsavia.ehelpdesk.domain.ServerConfig;

public interface ServerConfigService {
    public ServerConfig getServerConfig();
    public void saveServerConfig(ServerConfig serverConfig);
}
